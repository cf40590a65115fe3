/*
 * Draws a karaoke-style pitch chart where reference notes scroll right to left past a fixed
 * vertical time line, while an arrow tracks the singer's reported pitch. Progress is a frame
 * timestamp minus mStartDrawTime. start, resume and setRealPitch adjust that base so progress
 * follows the remote playback position. Once started, dispatchDraw redraws about every 10 ms,
 * drawing reference bars, highlight bars where the arrow overlaps the current note, the time line
 * with its arrow, and star particles spawned by hits. onMeasure computes the row height, time line
 * position and visible time window that all drawing steps share.
 */
package com.zaltatro.framework.pitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.modul.liveroom.widget.effect.PitchEffect;
import com.zaltatro.fanxing.core.modul.liveroom.widget.effect.StarEffect;
import com.zaltatro.fanxing.core.modul.liveroom.entity.HitPitchEntity;
import com.zaltatro.fanxing.core.modul.liveroom.entity.StandardPitchEntity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Has no child views: onLayout places nothing and all drawing happens in dispatchDraw.
 */
public class PitchView extends ViewGroup implements IPitchView {

	private static final String TAG = "PitchView";
	/*标准绘制节点列表*/
	private List<StandardPitchEntity> mStandardPitches;
	/*高亮绘制节点列表*/
	private List<HitPitchEntity> mHitPitches;
	/**
	 * Decoded once in init; onMeasure uses its height to centre it within a pitch row.
	 */
	private Bitmap mArrowBitmap;
	/*时间线距离左端的距离*/
	private float mTimeLineLeft;
	/*时间线距离左端的距离的比值*/
	private float mTimeLineWeight;
	/*每个秒时间间隔之间的距离*/
	private int mSecPreWidth;
	/*开始绘制的时间戳*/
	private long mStartDrawTime = -1;
	/**
	 * One paint is shared by every drawing step and handed to star effects, so each step sets its
	 * own color and stroke width before drawing.
	 */
	private Paint mPaint;
	private int mPitchColor;
	private int mHitColor;
	private int mTimeLineColor;
	private int mHoriLineColor;
	/*时间线的宽度*/
	private int mTimeLineWidth;
	/*时间线的x坐标位置*/
	private float mTimeLineX;
	/*纵向音高格数*/
	private int mPitchCount = 25;
	/*额外多出来的pitch绘图数量：无论是上方还是下方超过的*/
	private int mExtraPitchCount = 2;
	/*音高之间的间距*/
	private float mPitchHeight;
	/*时间线的前后留空(毫秒)*/
	private long mBehindTimeDuration;
	/**
	 * Milliseconds of progress visible right of the time line; together with mBehindTimeDuration
	 * it bounds which bars are drawn.
	 */
	private long mFrontTimeDuration;
	/*暂停时的绘制时间戳*/
	private long mPauseDrawTime;
	/**
	 * When true, a paused view keeps drawing the frame at mPauseDrawTime instead of drawing
	 * nothing.
	 */
	private boolean mFreezeOnPaused;
	private boolean mIsStart;
	private boolean mIsPause;
	private PitchEventHandler mPitchEvenHandler;
	private String mHostName;
	private Context mAppContext;
	/*高亮绘制的项需要预留出来的宽度*/
	private int mHitPreWidth;
	
	/**
	 * Set in onMeasure: a 2dp horizontal nudge, and a vertical offset that centres the arrow in a
	 * row.
	 */
	private float mHitArrowOffsetRight;
	private float mHitArrowOffsetTop;
	
	/*高亮滑动节点的Y*/
	private float mNewHitItemY;
	/**
	 * Arrow Y where the current move began; drawTimeLine moves the drawn Y from here by
	 * mHitItemDistanceY.
	 */
	private float mOldHitItemY;
	/**
	 * Arrow speed in pixels per millisecond, so a 70 px move lasts 70 / 0.7 = 100 ms.
	 */
	private float mMoveRate;
	/*该距离可正可负*/
	private int mHitItemDistanceY;
	/*高亮项开始滑动的时间戳*/
	private long mHitItemStartMoveTime;
	/*开始滑动到停止滑动的时长*/
	private long mHitItemMoveDuration;
	/*标准音与实际音的最大偏差容差时间*/
	private long mMaxOffsetTime = 130;
	/*持续命中的时间间隔，大于这个时间段就产生星星特效*/
	private long mMaxHitContinueTime = 350;
	/*高亮之后产生的画动画的微粒*/
	private List<PitchEffect> mPitchEffects;
	/*星星位图集合*/
	private List<Bitmap> mEffectBitmapList;
	/*特效移动时长集合*/
	private List<Long> mEffectDurationList;
	/*星星和音符移动的角度*/
	private List<Integer> mEffectAngleList;
	private Random mRandom;
	
	/**
	 * Step sizes of 8dp and 9dp; a star's curve control point is shifted by one to three of each.
	 */
	private float mIncreateOffsetX;
	private float mIncreateOffsetY;
	/*星星绘制的终点*/
	private int mStarEffectEndX = -1;
	/**
	 * The value -1 means unset, and onMeasure then fills in 20dp and 5dp plus top padding.
	 */
	private int mStarEffectEndY = -1;
	/*时间线绘制区域的高度，小于等于0时为控件的总高度*/
	private int drawTimeLineEndY = -1;
	
	/**
	 * True means no start-score notification is pending. addStandardPitches with notifyStartScore
	 * clears it, so the next visible note that progress reaches fires the handler once.
	 */
	private boolean mNotifyStartScore = true;
	
	public PitchView(Context context) {
		this(context, null);
	}

	public PitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the time line position, its fallback weight and three colors from styled attributes,
	 * with defaults, then builds the remaining state in init.
	 */
	public PitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mAppContext = context.getApplicationContext() ;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fx_PitchView, defStyle, 0);
		mTimeLineLeft = a.getDimension(R.styleable.fx_PitchView_timeLineLeft, DisplayUtils.dip2px(mAppContext, 52.0f));
		mTimeLineWeight = a.getFloat(R.styleable.fx_PitchView_timeLineWeight, 0.25f);
		mTimeLineColor = a.getColor(R.styleable.fx_PitchView_timeLineColor, Color.parseColor("#4cffffff"));
		mPitchColor = a.getColor(R.styleable.fx_PitchView_pitchColor, Color.parseColor("#ffffff"));
		mHitColor = a.getColor(R.styleable.fx_PitchView_hitColor, Color.parseColor("#F8E71C"));
		a.recycle();
		mHoriLineColor = Color.parseColor("#000000");
		init();
	}

	/**
	 * The three effect lists are parallel: index 0, 1 and 2 pair a bitmap with its move duration
	 * and angle. createStarEffect picks one index for all three lists, so they must stay the same
	 * length.
	 */
	private void init() {
		//create paint
		mPaint = new Paint();  
        mPaint.setStyle(Paint.Style.FILL);  
        mPaint.setAntiAlias(true);
        mStandardPitches = new ArrayList<StandardPitchEntity>();
        mHitPitches = new ArrayList<HitPitchEntity>();
        
        mPitchEffects = new ArrayList<PitchEffect>();
        mEffectBitmapList = new ArrayList<Bitmap>();
        mEffectDurationList = new ArrayList<Long>();
        mEffectAngleList = new ArrayList<Integer>();
        mRandom = new Random();
        
        mSecPreWidth = DisplayUtils.dip2px(mAppContext, 80.0f);
        mIncreateOffsetX = DisplayUtils.dip2px(mAppContext, 8.0f);
        mIncreateOffsetY = DisplayUtils.dip2px(mAppContext, 9.0f);
        mTimeLineWidth = DisplayUtils.dip2px(mAppContext, 1.0f);
        mHitPreWidth = 50;
        mMoveRate = 0.7f;
        mArrowBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.fx_pitch_arrow);
        
        Bitmap goldStarBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.fx_pitch_gold_star);
        Bitmap whiteStarBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.fx_pitch_white_star);
        Bitmap musicalNotesBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.fx_pitch_musical);
        
        mEffectBitmapList.add(goldStarBitmap);
        mEffectBitmapList.add(whiteStarBitmap);
        mEffectBitmapList.add(musicalNotesBitmap);
        
        /**星星与音符效果移动持续的时间*/
        mEffectDurationList.add(1500l);
        mEffectDurationList.add(1300l);
        mEffectDurationList.add(1700l);
        
        mEffectAngleList.add(-90);
        mEffectAngleList.add(-60);
        mEffectAngleList.add(-45);
	}
	
	public void setStarEffectEndX(int starEffectEndX) {
		this.mStarEffectEndX = starEffectEndX;
	}
	
	public void setStarEffectEndY(int starEffectEndY) {
		this.mStarEffectEndY = starEffectEndY;
	}
	
	@Override
	public void setEventHandler(PitchEventHandler pitchEvenHandler){
		this.mPitchEvenHandler = pitchEvenHandler;
	}

	@Override
	public void addStandardPitches(final List<StandardPitchEntity> pitches, final boolean notifyStartScore) {
		// The swap is posted, so the note list changes on the UI thread that iterates it while
		// drawing; a null list leaves the current notes in place.
		this.post(new Runnable() {

			@Override
			public void run() {
				if(pitches != null){
					mStandardPitches.clear();
					mStandardPitches.addAll(pitches);
					if(notifyStartScore){
						mNotifyStartScore = false;
						Logger.debug("PitchHelper", "mNotifyStartScore = false");
					}
				}
			}
		});
	}

	@Override
	public void cleanStandardPitches() {
		this.post(new Runnable() {

			@Override
			public void run() {
				mStandardPitches.clear();
			}
		});
	}

	/**
	 * Feeds one pitch sample with the remote playback progress. If local progress is within 130 ms
	 * of the remote value, local timing is kept; otherwise the base is resynced before the arrow
	 * is retargeted.
	 */
	@Override
	public void setRealPitch(long romteProgress, int realPitch) {
		Log.i("PitchView", " romteProgress : " + romteProgress + "  realPitch : " + realPitch);
		long timeStamp = getDrawingTimeCompat();
		long drawProgress = timeStamp - mStartDrawTime;
		long offset = drawProgress - romteProgress;
		
		boolean inRange = Math.abs(offset) < mMaxOffsetTime;
		if(inRange){
			Logger.debug("Pitch_Draw", "in range"+ " realPitch = " + realPitch + "  offset = " + Math.abs(offset));
			if(normalPitchOffset(realPitch)){
				// Values 1 to 5 are offset grades. The arrow goes to the reference note's pitch
				// plus -2 to +2, looked up first at local progress and then at remote progress;
				// with no note under either, the sample is dropped.
				StandardPitchEntity currentPitch = getCurrentPitchByProgressTime(drawProgress);
				if(currentPitch == null){
					currentPitch = getCurrentPitchByProgressTime(romteProgress);
				}
				if(currentPitch == null){
					return;
				}
				int offsetValue = convertOffsetValue(realPitch);
				resetHitAnim(currentPitch.getPitch() + offsetValue, timeStamp);
			}else if(emptyPitchOffset(realPitch)){
				// Values 0 and 10 to 90 are used directly as the pitch to show.
				resetHitAnim(realPitch, timeStamp);
			}
		}else{
			Logger.debug("Pitch_Draw", ">>>>"+"not in range"+ " realPitch = " + realPitch + "  offset = " + Math.abs(offset));
			// Shifting the base by offset makes progress equal the remote value: local 5200 and
			// remote 5000 give offset 200, and progress becomes 5000.
			mStartDrawTime = mStartDrawTime + offset;
			if(normalPitchOffset(realPitch)){
				// After the shift local and remote progress agree, so only the remote value is
				// searched.
				StandardPitchEntity currentPitch = getCurrentPitchByProgressTime(romteProgress);
				if(currentPitch == null){
					return;
				}
				int offsetValue = convertOffsetValue(realPitch);
				resetHitAnim(currentPitch.getPitch() + offsetValue, timeStamp);
			}else if(emptyPitchOffset(realPitch)){
				resetHitAnim(realPitch, timeStamp);
			}
		}
		postInvalidate();
	}
	
	private void resetHitAnim(int drawPitch, long timeStamp){
		// A new move starts only after the previous one has finished, so samples arriving mid-move
		// are ignored. Pitch 0 is shown on pitch 10's row. Duration scales with distance, e.g. 70
		// px up gives distance -70 and 100 ms.
		if(timeStamp - mHitItemStartMoveTime > mHitItemMoveDuration){
			if(drawPitch == 0){
				drawPitch = 10;
			}
			mOldHitItemY = mNewHitItemY;
			mNewHitItemY = calPitchTop(getHeight(), drawPitch);
			mHitItemDistanceY = (int) (mNewHitItemY - mOldHitItemY);
			mHitItemStartMoveTime = timeStamp;
			mHitItemMoveDuration = (long)(Math.abs(mHitItemDistanceY) / mMoveRate);
		}
	}
	
	private StandardPitchEntity getCurrentPitchByTimeStamp(long timeStamp){
		long progressTime = timeStamp - mStartDrawTime;
		return getCurrentPitchByProgressTime(progressTime);
	}
	
	/**
	 * Linear scan that returns the first note whose start to start plus duration range contains
	 * the progress, both ends inclusive; null entries are skipped, and null is returned when
	 * nothing matches.
	 */
	private StandardPitchEntity getCurrentPitchByProgressTime(long progressTime){
		for(StandardPitchEntity pitch : mStandardPitches){
			if(pitch != null){
				long startTime = pitch.getStartTime();
				long endTime = startTime + pitch.getDuration();
				if(progressTime >= startTime && progressTime <= endTime){
					return pitch;
				}
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Splits the height inside the padding into 25 rows. The time line sits mTimeLineLeft in from
	 * the left padding, or at mTimeLineWeight of the inner width when that value is 0 or not below
	 * the total width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int realWidth = totalWidth - paddingLeft - paddingRight;
		int realHeight = totalHeight - paddingTop - paddingBottom;
		if(totalHeight > 0){
			mPitchHeight = realHeight * 1.0f / mPitchCount * 1.0f;
		}
		if(mArrowBitmap != null){
			// Centres the arrow vertically in a row and parks it on pitch 10's row with no move
			// pending.
			mHitArrowOffsetTop = (mPitchHeight - mArrowBitmap.getHeight()) / 2;
			mHitArrowOffsetRight = DisplayUtils.dip2px(mAppContext, 2.0f);
			mNewHitItemY = calPitchTop(totalHeight, 10);
			mOldHitItemY = mNewHitItemY;
		}
		if(mTimeLineLeft != 0 && mTimeLineLeft < totalWidth){
			mTimeLineX =  mTimeLineLeft + paddingLeft;
		}else{
			mTimeLineX =  realWidth * mTimeLineWeight + paddingLeft;
		}
		
		mBehindTimeDuration = (long)((mTimeLineX - paddingLeft) * 1.0f / (mSecPreWidth * 1.0f) * 1000);
		mFrontTimeDuration = (long)((realWidth - (mTimeLineX - paddingLeft)) * 1.0f / (mSecPreWidth * 1.0f) * 1000);
		if(-1 == mStarEffectEndX){
			mStarEffectEndX = DisplayUtils.dip2px(mAppContext, 20.0f);
		}
		if(-1 == mStarEffectEndY){
			mStarEffectEndY = DisplayUtils.dip2px(mAppContext, 5.0f) + paddingTop;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Ignored if already started. Otherwise sets the base so current progress equals
	 * romteProgress, and kicks off the redraw loop.
	 */
	@Override
	public void start(long romteProgress) {
		Logger.debug("Pitch_Live_Cycle", mHostName + " pitch start " + "mIsStart = " + mIsStart);
		if(!mIsStart){
			mIsStart = true;
			long currentTimeStamp = getDrawingTimeCompat();
			mStartDrawTime = currentTimeStamp - romteProgress;
			postInvalidate();
		}
	}

	@Override
	public void pause(boolean freezeOnPaused) {
		Logger.debug("Pitch_Live_Cycle", mHostName + " pitch pause " + "mIsPause = " + mIsPause);
		// Later pause calls are ignored until resume, so the first pause instant is kept.
		if(!mIsPause){
			mIsPause = true;
			mFreezeOnPaused = freezeOnPaused; 
			mPauseDrawTime = getDrawingTimeCompat();
		}
	}

	/**
	 * 是否已开始
	 */
	@Override
	public boolean isStart() {
		return mIsStart;
	}

	@Override
	public void resume(boolean needReset) {
		Logger.debug("Pitch_Live_Cycle", mHostName + " pitch resume " + "mIsPause = " + mIsPause);
		// With needReset, the base moves later by the paused span so progress continues from where
		// it stopped; e.g. a 3000 ms pause shifts mStartDrawTime by 3000. Without it, progress
		// jumps ahead by the pause length.
		if(mIsPause){
			mIsPause = false;
			mFreezeOnPaused = false;
			if(mPauseDrawTime != 0 && needReset){
				long nowDrawTime = getDrawingTimeCompat();
				long addSumTime = nowDrawTime - mPauseDrawTime;
				mStartDrawTime = mStartDrawTime + addSumTime;
			}
			postInvalidate();
		}
	}

	/**
	 * Clears the started and paused flags but keeps the note lists, hit bars and effects.
	 */
	@Override
	public void stop() {
        Logger.debug("Pitch_Live_Cycle", mHostName + " pitch stop");
		if(mIsStart){
			mIsStart = false;
			mStartDrawTime = -1;
		}
		
		if(mIsPause){
			mIsPause = false;
			mFreezeOnPaused = false;
			mPauseDrawTime = -1;
		}
	}
	/**
	 * 获取动画真实时间戳
	 */
	private long getDrawingTimeCompat() {
		long timeStamp = getDrawingTime();
		// Falls back to SystemClock.uptimeMillis when getDrawingTime reports 0.
		return timeStamp == 0 ? SystemClock.uptimeMillis() : timeStamp;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
			// Returning here also ends the redraw loop; start and resume restart it with
			// postInvalidate.
			if(!mIsStart || (mIsPause && !mFreezeOnPaused)){
				return;
			}
			
			// A frozen pause keeps drawing the same instant so the chart holds still. The draw
			// order sets layering: hit bars over reference bars, then the time line and arrow,
			// then stars on top.
			long nowTimeStamp = mIsPause ? mPauseDrawTime : getDrawingTimeCompat();
			
			// 绘制标准区域
			drawStandardPitches(canvas, nowTimeStamp);
			
			// 绘制正确的结果
			drawHitPitches(canvas, nowTimeStamp);
			
			// 绘制时间线
			drawTimeLine(canvas, nowTimeStamp);
			
			// 绘制星星动效
			drawHitStart(canvas, nowTimeStamp);

			// Schedules the next frame, which keeps the chart scrolling.
			postInvalidateDelayed(10);

	}
	
	private void drawHitStart(Canvas canvas, long timeStamp){
        // Uses the iterator so finished effects can be removed while looping.
        for (Iterator<PitchEffect> iterator = mPitchEffects.iterator();iterator.hasNext();){  
            PitchEffect effect = iterator.next();  
            
            if(effect != null){
            	effect.draw(canvas, timeStamp);
            	if(effect.isFinished()){
            		iterator.remove();           		
            	}
            }
        }
	}
	
	@SuppressWarnings("unused")
	private void drawHorizontalLine(Canvas canvas){
		mPaint.setColor(mHoriLineColor);
		mPaint.setStrokeWidth(1);
		for(int i = 0 ; i < mPitchCount + 1; i++){
			float drawY = mPitchHeight * i;
			canvas.drawLine(getPaddingLeft(), drawY + getPaddingTop(),
					getWidth() - getPaddingRight(), drawY + getPaddingTop(), mPaint);
		}
	}
	
	//绘制标准块
	private void drawStandardPitches(Canvas canvas, long timeStamp){
		mPaint.setColor(mPitchColor);
		mPaint.setStrokeWidth(0);
		drawStandardPitchesRect(canvas, mPaint, timeStamp);
	}
	
	//绘制高亮
	private void drawHitPitches(Canvas canvas, long hitTimeStamp){
		// If the arrow lies on the reference note under the time line, extends a recent matching
		// hit bar or starts a new one, then draws all hit bars.
		long drawProgress = hitTimeStamp - mStartDrawTime;
		StandardPitchEntity standardPitch = getCurrentPitchByTimeStamp(hitTimeStamp);
		if(standardPitch != null){
			//真实的音高在标准区
			if(isHit(standardPitch)){
				HitPitchEntity hitPitch = checkHitAgain(hitTimeStamp, standardPitch.getPitch());
				if(hitPitch != null){
					// Continue time adds up the gaps between frames. Once it reaches 350 ms it
					// resets and stars spawn, so steady hitting yields stars roughly every 350 ms.
					if(hitPitch.getHitContinueTime() >= mMaxHitContinueTime){
						hitPitch.setHitContinueTime(0);
						Logger.debug("Pitch_Draw","draw hit start pitchValue = " + standardPitch.getPitch());
						addHitStar(hitTimeStamp);
					}
				}else{
					// A new bar reaches back up to 50 ms, but not before the note's start: at
					// progress 1020 on a note starting at 1000, it spans 1000 to 1020.
					long startDrawTime = drawProgress - mHitPreWidth;
					if(startDrawTime < standardPitch.getStartTime()){
						startDrawTime = standardPitch.getStartTime();
					}
					hitPitch = new HitPitchEntity(startDrawTime, drawProgress - startDrawTime, standardPitch.getPitch());
					hitPitch.setDuration(drawProgress - startDrawTime);
					mHitPitches.add(hitPitch);
					addHitStar(hitTimeStamp);
				}
			}
		}
		mPaint.setColor(mHitColor);
		mPaint.setStrokeWidth(0);
		drawHitRect(canvas, mPaint, hitTimeStamp);
	}
	
	private void addHitStar(long timeStamp){
		// One or two effects per call.
		int effectCount = mRandom.nextInt(2) + 1;
		for(int i = 0 ; i < effectCount ; i++){
			PitchEffect effect = createStarEffect(timeStamp);
			mPitchEffects.add(effect);
		}
	}

	private PitchEffect createStarEffect(long timeStamp){
		// One random index picks the bitmap, duration and angle together. The star flies from the
		// arrow at the time line to the end point, with both points centred on the bitmap.
		int nextInt = mRandom.nextInt(3);
		long effectMoveDuration = mEffectDurationList.get(nextInt);
		int angle = mEffectAngleList.get(nextInt);
		
		Bitmap starBitmap = mEffectBitmapList.get(nextInt);
		float starBitmapLeftOffsetX = starBitmap.getWidth()/2.0f;
		float starBitmapTopOffsetY = starBitmap.getHeight()/2.0f;

		float startX = mTimeLineX - starBitmapLeftOffsetX;
		float startY = mNewHitItemY - starBitmapTopOffsetY;
		float moveToX = mStarEffectEndX - starBitmapLeftOffsetX;
		float moveToY = mStarEffectEndY - starBitmapTopOffsetY;
		
		// The control point sits 35% of the way back from the end toward the start: end x 20 and
		// start x 200 give 83, before the random shift right and up.
		float aimedEndX = moveToX + (startX - moveToX) * 0.35f;

		float startXoffset = (mRandom.nextInt(3) + 1)* mIncreateOffsetX;
		float startYoffset = (mRandom.nextInt(3) + 1)* mIncreateOffsetY;
		float endXoffset = aimedEndX + startXoffset;
		float endYoffset = moveToY - startYoffset;

		StarEffect starEffect = new StarEffect(startX, startY, moveToX, moveToY, mPaint);
		starEffect.setStartTime(timeStamp);
		starEffect.setControlPoint(endXoffset, endYoffset);
		starEffect.setDuration(effectMoveDuration);
		starEffect.setAngle(angle);
		starEffect.setBitmap(starBitmap);
		return starEffect;
	}
	
	/**
	 * 是否真实数据所在的位置是否在标准区域内
	 * @param standardPitch
	 * @return
	 */
	private boolean isHit(StandardPitchEntity standardPitch){
		// The hit band spans one row above the note's row to one row below it. With 20 px rows and
		// a note top of 240, an arrow Y from 220 up to but not including 280 counts.
		float top = calPitchTop(getHeight(), standardPitch.getPitch());
		int bottom = (int)(top + mPitchHeight);
		int hitSpace = (int)(top - mPitchHeight);
		int hitBottom = (int)(bottom + mPitchHeight);
		return mNewHitItemY >= hitSpace && mNewHitItemY < hitBottom;
	}
	
	/**
	 * 判断当前时间是否紧接在某个相同音高的已命中节点之后（间隔小于{@link #mHitPreWidth}），
	 * 是则延长该节点的持续时间并返回该节点
	 * @param timeStamp
	 * @param realPitch
	 */
	private HitPitchEntity checkHitAgain(long timeStamp, int realPitch){
		// marginTime is progress minus a bar's end, and it is zero or negative when the bar
		// already reaches the present. The first bar that is under 50 ms old and has the same
		// pitch is stretched to now and returned; bars of other pitches are skipped.
		long drawProgress = timeStamp - mStartDrawTime;
		for(HitPitchEntity pitch : mHitPitches){
			long startDrawTime = pitch.getStartTime();
			long endDrawTime = startDrawTime + pitch.getDuration();
			long marginTime = drawProgress - endDrawTime;
			if(marginTime < mHitPreWidth){
				int realPitchValue = pitch.getPitch();
				if(realPitchValue == realPitch){
					long startTime = pitch.getStartTime();
					pitch.setDuration(drawProgress - startTime);
					pitch.setHitContinueTime(pitch.getHitContinueTime() + marginTime);
					return pitch;
				}				
			}
		}
		return null;
	}
	
	///绘制时间线
	private void drawTimeLine(Canvas canvas, long timeStamp){
		mPaint.setColor(mTimeLineColor);
		mPaint.setStrokeWidth(mTimeLineWidth);
		float startX = mTimeLineX;
		float stopX = mTimeLineX;
		float startY = getPaddingTop();
		float stopY = drawTimeLineEndY <= 0 ? getHeight() : drawTimeLineEndY;
		canvas.drawLine(startX, startY, stopX, stopY, mPaint);
		
		mPaint.setAlpha(255);//必须要设置回原值否则绘制图片时会默认使用这个
		
		//高亮块
		if(mHitItemMoveDuration > 0){
			if(timeStamp - mHitItemStartMoveTime <= mHitItemMoveDuration){
				// Linear interpolation: starting from 400 with distance -70 over 100 ms, the arrow
				// is at 365 after 50 ms.
				mNewHitItemY = mOldHitItemY + mHitItemDistanceY * ((timeStamp - mHitItemStartMoveTime) * 1.0f / mHitItemMoveDuration * 1.0f);
			}else{
				mNewHitItemY = mOldHitItemY + mHitItemDistanceY;
			}			
		}else{
			mNewHitItemY = mOldHitItemY + mHitItemDistanceY;
		}

		
		float hitArrowTop = mNewHitItemY + mHitArrowOffsetTop;
		canvas.save();
		// Places the arrow just left of the time line, clamped at x 0, then nudged right by 2dp.
		float hitArrowLeft = Math.max(0, mTimeLineX - mArrowBitmap.getWidth()) + mHitArrowOffsetRight;
		canvas.drawBitmap(mArrowBitmap, hitArrowLeft, hitArrowTop, mPaint);
		canvas.restore();
	}
	/**
	 * 绘制命中区域的矩形
	 */
	private boolean drawHitRect(Canvas canvas, Paint paint, long timeStamp){
		boolean isDraw = false;
		// Bars whose end has scrolled past the left edge of the window are removed. The rest are
		// drawn when they overlap the window, extended half a row above and below, so hit bars are
		// two rows tall.
		long nowProgressTime = timeStamp - mStartDrawTime;
		float thresholdProgressTime = nowProgressTime - mBehindTimeDuration;
		float futureProgressTime = nowProgressTime + mFrontTimeDuration;
		for(Iterator<HitPitchEntity> iterator = mHitPitches.iterator();iterator.hasNext();){  
			HitPitchEntity pitch = iterator.next();  
            long startTime = pitch.getStartTime();
            float endTime = startTime + pitch.getDuration();
            if(endTime < thresholdProgressTime){
            	iterator.remove();
            	continue;
            }
            
			// Overlap test: the bar starts inside the window, ends inside it, or covers all of it.
			boolean rule = (startTime >= thresholdProgressTime && startTime < futureProgressTime) 
					|| (endTime >= thresholdProgressTime && endTime < futureProgressTime) 
					|| (startTime <= thresholdProgressTime && endTime >= futureProgressTime);
			if(rule){
				
				drawRect(canvas, paint, pitch, nowProgressTime, thresholdProgressTime, futureProgressTime, mPitchHeight / 2, mPitchHeight / 2);
				isDraw = true;
			}
		}
		return isDraw;
	}
	
	/**
	 * 绘制标准区域内的矩形
	 */
	private boolean drawStandardPitchesRect(Canvas canvas, Paint paint, long timeStamp){
		// Relies on notes being ordered by start time, since the loop stops at the first note that
		// starts beyond the window. A drawn note containing current progress fires
		// notifyStartScore if one is pending, then marks it as done.
		boolean isDraw = false;
		long nowProgressTime = timeStamp - mStartDrawTime;
		float thresholdProgressTime = nowProgressTime - mBehindTimeDuration;
		float futureProgressTime = nowProgressTime + mFrontTimeDuration;
		
		for(int i = 0; i< mStandardPitches.size() ;i++){
			StandardPitchEntity pitch = mStandardPitches.get(i);
			long startTime = pitch.getStartTime();
            long endTime = startTime + pitch.getDuration();
            boolean rule = (startTime >= thresholdProgressTime && startTime < futureProgressTime) 
					|| (endTime >= thresholdProgressTime && endTime < futureProgressTime) 
					|| (startTime <= thresholdProgressTime && endTime >= futureProgressTime);
			if(rule){
				
				drawRect(canvas, paint, pitch, nowProgressTime, thresholdProgressTime, futureProgressTime, 0, 0);
				isDraw = true;
				if(!mNotifyStartScore && nowProgressTime >= startTime && nowProgressTime <= endTime){
					if(mPitchEvenHandler != null){
						mPitchEvenHandler.notifyStartScore();
					}
					mNotifyStartScore = true;
				}
			}
            
            if(startTime > futureProgressTime){
            	break;
            }
		}
		return isDraw;
	}

	/**
	 * Lets callers set or clear the pending start-score notification directly.
	 */
	@Override
	public void setHasNotifyStartScore(boolean isNotified) {
		mNotifyStartScore = isNotified;
	}

	@Override
	public boolean isHasNotifyStartScore() {
		return mNotifyStartScore;
	}
	
	/**
	 * Maps times to x relative to the time line at mSecPreWidth pixels per second: a note starting
	 * 1000 ms ahead, at 80 px per second, begins 80 px right of the line. Ends outside the window
	 * are clamped to the padding edges.
	 */
	private void drawRect(Canvas canvas, Paint paint, StandardPitchEntity pitch,
			long nowProgressTime, float thresholdProgressTime, float futureProgressTime, float offsetTop, float offsetBottom){
		long startTime = pitch.getStartTime();
		float left = 0;
		if(startTime <= thresholdProgressTime){
			left = getPaddingLeft();
		}else{
			left = mTimeLineX + (startTime - nowProgressTime) / 1000.0f * mSecPreWidth;
		}
		
		int top = calPitchTop(getHeight(), pitch.getPitch());
		long endTime = startTime + pitch.getDuration();
		float right = 0;
		if(endTime >= futureProgressTime){
			right = getWidth() - getPaddingRight();
		}else{
			right = mTimeLineX + (endTime - nowProgressTime) / 1000.0f * mSecPreWidth;
		}
		float bottom = top + mPitchHeight;
		canvas.drawRect(left, top - (offsetTop), right, bottom + (offsetBottom), paint);
	}

	/**
	 * Rows count up from the bottom padding: with height 500, no padding and 20 px rows, pitch 10
	 * is row 3 and its top is at 440.
	 */
	private int calPitchTop(int height, int pitch){
		return (int)(height - getDrawPitch(pitch) * mPitchHeight - getPaddingBottom());
	}
	
	/**
	 * Groups four pitch values per row, with mExtraPitchCount rows of room below: 10 to 13 map to
	 * row 3, and 50 maps to row 13. Integer division truncates toward zero.
	 */
	private int getDrawPitch(int realPitch){
		return (realPitch - 10) / 4 + 1 + mExtraPitchCount;
	}
	
	public void setHostName(String hostName){
		this.mHostName = hostName;
	}
	
	@Override
	public String getHostName(){
		return mHostName;
	}
	
	/**
	 * 设置时间线绘制区域的高度
	 * @param timeLineEndY
	 */
	public void setTimeLineHeight(int timeLineEndY){
		// A value of 0 or less makes the time line run to the full view height.
		this.drawTimeLineEndY = timeLineEndY;
	}

	/**
	 * Called from drawing when progress reaches a visible reference note while a notification is
	 * pending.
	 */
	public static interface PitchEventHandler{
		public void notifyStartScore();
	}
	/**
	 * 将偏移档位转换为音高偏移值
	 * @param offset
	 * @return
	 */
	private int convertOffsetValue(int offset){
		// Maps grades 1 to 5 onto pitch offsets -2 to +2, with 3 meaning on pitch; any other value
		// gives 0.
		if(offset == 5){
			return 2;
		}else if(offset == 4){
			return 1;
		}else if(offset == 3){
			return 0;
		}else if(offset == 2){
			return -1;
		}else if(offset == 1){
			return -2;
		}
		return 0;
	}
	/**
	 * 是否要置为空拍
	 * 
	 * @param realPitch
	 * @return
	 */
	private boolean emptyPitchOffset(int realPitch) {
		// The two ranges exclude 1 to 5, so grades and direct pitches never overlap; values 6 to 9
		// and above 90 match neither check.
		return (realPitch >= 10 && realPitch <= 90) || realPitch == 0;
	}
	/**
	 * 是否为正常偏移
	 * @param realPitch
	 * @return
	 */
	private boolean normalPitchOffset(int realPitch){
		return realPitch > 0 && realPitch <= 5;
	}
}
