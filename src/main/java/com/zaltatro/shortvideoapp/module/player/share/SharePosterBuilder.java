/*
 * Builds a share poster from a video cover and posts the result through EventBus. createShareCover
 * picks the entity's cover or a bundled fallback image and starts PosterRenderThread. That thread
 * fills a 750x1180 canvas with the cover scaled and centre-cropped, then draws a background
 * template, a yellow rounded panel and a 440-wide rounded copy of the cover. It then hands the
 * canvas to drawSharePoster, which adds the QR code and text, compresses the image, saves it and
 * posts CaptureVideoEvent. Failures are reported as EmptyBitmapEvent or CaptureErrorEvent rather
 * than through return values.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.qrcode.QrCodeEncoder;
import com.zaltatro.fanxing.modul.capture.ImageCompressor;
import com.zaltatro.fanxing.modul.capture.event.CaptureErrorEvent;
import com.zaltatro.fanxing.modul.capture.event.EmptyBitmapEvent;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.CaptureVideoEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVCaptureEntity;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * 创建分享海报
 */
public class SharePosterBuilder {

	/**
	 * One slogan is picked at random for each poster and appended to the song line or the nickname
	 * line.
	 */
	private static String[] slogans = {"音乐短视频，费流量也要看！","音乐短视频，不看就落后了！",
        "音乐短视频，耳目一新！","音乐短视频，一般人不给看！",
            "音乐短视频，看一眼，记一年！","音乐短视频，来收割赞啦！",
            "音乐短视频，快来围观吧！","音乐短视频，过目不忘！",
            "音乐短视频，看看吧！"};
    public SharePosterBuilder() {
    	
    }
        
    /**
     * A null info returns with no event. A null or zero-width cover is replaced by the bundled
     * 440x586 image, and shouldRecycleCover is set on the entity so the render thread frees that
     * decoded copy.
     */
    public static void createShareCover(SVCaptureEntity entity, final OpusInfo info) {
    	if(info == null) {
    		return;
    	}
    	Bitmap coverBitmap = entity.coverBitmap;
    	if(coverBitmap == null || coverBitmap.getWidth() == 0) {
			Resources r = AppContext.getContext().getResources();
			BitmapFactory.Options option = new BitmapFactory.Options();
			// These Options have not gone through a bounds-only decode, so outWidth and outHeight
			// are still 0 and the sample size comes out as 1.
			option.inSampleSize = calculateInSampleSize(option, 440, 586);
			option.inJustDecodeBounds = false;
			coverBitmap = BitmapFactory.decodeResource(r, R.drawable.dk_pub_share_img_cover_440x586, option);
    		entity.shouldRecycleCover = true;
    	}
    	LogUtil.debug("svcapture", "coverBitmap null: " + (coverBitmap == null));
		// If the fallback decode also fails, no thread starts and no event is posted.
		if(coverBitmap != null) {
			LogUtil.debug("svcapture", "SVCaptureThreadStart");
			new PosterRenderThread(coverBitmap, entity.shareUrl, info, entity.shouldRecycleCover).start();
		}   	
    }
        
    /**
     * Returns a new ARGB_8888 copy with rounded corners. An opaque black rounded rectangle is
     * drawn first, then SRC_IN keeps source pixels only inside that shape, leaving the corners
     * transparent. Null or recycled input gives null. If drawing throws, the input bitmap itself
     * is returned, so the result is not always a fresh bitmap.
     */
    static public Bitmap roundCorners(Bitmap bitmap, float roundCornerPx) {
    	if(bitmap == null || bitmap.isRecycled()) {
    		return null;
    	}
        try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
			        Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			
			Paint paint = new Paint();
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);
			
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff000000);
			canvas.drawRoundRect(rectF, roundCornerPx, roundCornerPx, paint);
			
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, rect, paint);
			return output;
		} catch (Exception e) {
			return bitmap;
		}		
    }
    
    /**
     * coverBitmap is copied and then recycled here, so the caller gives up ownership of it.
     * Several positions are fixed pixel values sized for the 750x1180 poster. Success posts
     * CaptureVideoEvent with the compressed bitmap and the saved file path.
     */
    static public void drawSharePoster(Bitmap coverBitmap, OpusInfo info, String shareUrl) {
    	Resources res = AppContext.getContext().getResources();
        try {
        	if(coverBitmap == null || coverBitmap.getWidth() == 0 || coverBitmap.getHeight() == 0) {
        		EventBus.getDefault().post(new EmptyBitmapEvent(null));
        		return;
        	}
	        int width = coverBitmap.getWidth();
	        int height = coverBitmap.getHeight();
	
	        // RGB_565 has no alpha channel and uses 2 bytes per pixel.
	        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	        Canvas canvas = new Canvas(bitmap);
	        canvas.drawBitmap(coverBitmap, 0, 0, null);
	        coverBitmap.recycle();

	        //二维码画布绘制
	        Paint paint = new Paint();
	        int qrCodeWidth = 130;
	        int qrCodeRight = 34;
	        int qrCodeBottom = 69;
	        // For a 750x1180 poster the white box spans 586..716 horizontally and 981..1111
	        // vertically. The 126-pixel QR image sits inside it with a 2-pixel white border.
	        int qrCodeLeft = width - qrCodeWidth - qrCodeRight;
	        int qrCodeTop = height - qrCodeBottom - qrCodeWidth;
	        if(!TextUtils.isEmpty(shareUrl)) {
	        	paint.setColor(res.getColor(R.color.dk_white));
	            canvas.drawRect(qrCodeLeft, qrCodeTop, qrCodeLeft + qrCodeWidth, qrCodeTop + qrCodeWidth, paint);
	            Bitmap qrCodeBitmap = QrCodeEncoder.encodeToBitmap(shareUrl, qrCodeWidth - 4, qrCodeWidth - 4);
	            if(qrCodeBitmap != null) {
	            	canvas.drawBitmap(qrCodeBitmap, qrCodeLeft + 2, qrCodeTop + 2, null);
	            }
	        }
	        
	        String topicText = "";
	        TextPaint textPaint = new TextPaint();
	        Random r = new Random();
	        int sloganPos = r.nextInt(slogans.length);
	        // With a song, the user-id line sits 48 pixels above the bottom (35 if there is a
	        // topic), and the topic label is placed at 943. Otherwise the line sits 74 pixels up
	        // (42 with a topic), and the label is placed at 988.
	        int baseLineY = height - 48;
			int marginLeft = 30;
	        int topicLabelTop = 988;
	        if(!TextUtils.isEmpty(info.audio_id) && !TextUtils.isEmpty(info.song)) {
		        topicText = ("《" + info.song.trim() + "》").trim() + slogans[sloganPos];
		        if(!TextUtils.isEmpty(info.topic_title)) {
		        	baseLineY = height - 35;
		        }
		        topicLabelTop = 943;
	        } else {
		        topicText = "@" + info.nick_name.trim() + " 拍的" + slogans[sloganPos];
		        baseLineY = height - 74;
		        if(!TextUtils.isEmpty(info.topic_title)) {               
		        	baseLineY = height - 42;
		        }
	        }
	        
	        String userIdText = "示例应用ID： " + info.getKugou_id();        
	        textPaint.setTextSize(24);
	        textPaint.setColor(res.getColor(R.color.fx_white_50));
	        textPaint.setAntiAlias(true);
	        Rect rectUserId = new Rect();
	        textPaint.getTextBounds(userIdText, 0, userIdText.length(), rectUserId);
			float x = marginLeft;
	        // Centring the text half its height above baseLineY puts the bottom of its measured
	        // box near baseLineY.
	        float y = baseLineY - rectUserId.height() / 2.0f + getTextBaseline(textPaint);
	        canvas.drawText(userIdText, x, y, textPaint);
	
	        //标题绘制        
	        String text = info.title;
			// For width 750 this is 586 - 76 = 510 pixels, which keeps the title clear of the QR
			// box.
			int maxTextWidth = qrCodeLeft - 30 - 46;        
	        textPaint.setTextSize(28);
	        textPaint.setColor(res.getColor(R.color.fx_white));
	        textPaint.setAntiAlias(true);
	        Rect rectText = new Rect();
	        textPaint.getTextBounds(text, 0, text.length(), rectText);
	        StringBuilder sb = new StringBuilder(text);
	        // Appends "..." and then deletes the character just before it until the text fits. For
	        // example, "abcdef..." loses 'f' first. The loop stops once only one character plus
	        // the ellipsis remains.
	        if(rectText.width() > maxTextWidth) {
	        	sb.append("...");
	        	while (rectText.width() > maxTextWidth) {
	        		int pos = sb.length() - 4;
	        		if(pos <= 0) {
	        			break;
	        		}
	        		sb.deleteCharAt(pos);
	        		textPaint.getTextBounds(sb.toString(), 0, sb.toString().length(), rectText);
	        	}
	        }//end if
	        // The title is stacked 20 pixels above the user-id line.
	        y = baseLineY - rectUserId.height() - 20 - rectText.height() / 2.0f + getTextBaseline(textPaint);
	        canvas.drawText(sb.toString(), x, y, textPaint);
	        
	        //用户昵称绘制
	        if(!TextUtils.isEmpty(info.audio_id)) {
		        textPaint.setTextSize(32);
		        textPaint.setColor(res.getColor(R.color.fx_white));
		        textPaint.setAntiAlias(true);
		        textPaint.setFakeBoldText(true);
		        text = "@" + info.nick_name;
		        Rect rectNickName = new Rect();
		        textPaint.getTextBounds(text, 0, text.length(), rectNickName);
		        // The nickname goes a further 20 pixels above the title. It is drawn only for song
		        // posts, because otherwise the nickname is already in topicText.
		        y = baseLineY - rectUserId.height() - 20 - rectText.height() - 20 - rectNickName.height() / 2.0f + getTextBaseline(textPaint);
		        canvas.drawText(text, x, y, textPaint);      
	        }	        
	        
	        //绘制话题
	        if(!TextUtils.isEmpty(info.topic_title)) {
	        	drawTopicLabel(canvas, info.topic_title, topicLabelTop);
	        }
	
	        Bitmap saveBmp = bitmap;
	        int marginWidth = 50;
	        // 750 - 2 * 50 = 650 pixels available for the slogan.
	        int maxWidth = width - marginWidth * 2;
	        textPaint.setTextSize(40);
	        textPaint.setColor(res.getColor(R.color.dk_c_220000));
	        textPaint.setAntiAlias(true);
	        textPaint.setFakeBoldText(true);

	        text = topicText;
			sb = new StringBuilder(text);
			// The slogan wraps at 1.3x line spacing and is trimmed like the title until it fits in
			// at most two lines.
			StaticLayout layout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
			if(layout.getLineCount() > 2) {
				sb.append("...");
				while(layout.getLineCount() > 2) {
	        		int pos = sb.length() - 4;
	        		if(pos <= 0) {
	        			break;
	        		}
	        		sb.deleteCharAt(pos);
					text = sb.toString();
					layout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
	        	}	            
				
	        }//end if

			// Two lines start at 760; a single line starts at 788 so that it sits lower.
			int top = 760;
			if(layout.getLineCount() == 1) {
				//只有一行，向下偏移一些
				top = 788;
			}
			// The translation is not undone, because this is the last drawing on the canvas.
			canvas.translate(marginWidth, top);
			layout.draw(canvas);
			canvas.save();
			canvas.restore();
	        // If compress returns a different bitmap, the drawn one is recycled and the returned
	        // one is saved and posted.
	        int maxBytesSize = 1024 * 1024 * 10;
	        Bitmap afterCompressBitmap = ImageCompressor.compress(bitmap, maxBytesSize, 0.8f);
	        if(saveBmp != afterCompressBitmap) {
	        	bitmap.recycle();
	        	bitmap = afterCompressBitmap;
	        }
			final String captureFile = ImageCompressor.saveToFile(bitmap);
			CaptureResult result = new CaptureResult(afterCompressBitmap, captureFile);
	        EventBus.getDefault().post(new CaptureVideoEvent(info.id, result));
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        	EventBus.getDefault().post(new CaptureErrorEvent(res.getString(R.string.fx_capture_oom)));
        } catch (Exception e) {
        	e.printStackTrace();
        	EventBus.getDefault().post(new CaptureErrorEvent(res.getString(R.string.fx_capture_error)));
        }
    }
    
    /**
     * Returns the distance from a vertical centre line down to the baseline. For example, ascent
     * -30 and descent 8 give 38 / 2 - 8 = 11, so text drawn at centre + 11 is vertically centred.
     */
    private static float getTextBaseline(Paint textPaint) {
        // 文字垂直居中
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        return fontHeight / 2 - fontMetrics.descent;
    }
    
    /**
     * Draws a pill at x 30 and the given top: 46 pixels tall, with corner radius 29 and a 10%
     * white fill. Its width is the text width plus 96. The icon sits at x 50 and the text starts
     * at x 106, centred on the pill's middle line. The title is first trimmed to 430 pixels in the
     * same way as the poster title.
     */
    private static void drawTopicLabel(Canvas canvas, String title, int topicLabelTop) {
    	Resources res = AppContext.getContext().getResources();
    	TextPaint textPaint = new TextPaint();
        int textSize = 24;
        textPaint.setTextSize(textSize);
        textPaint.setColor(res.getColor(R.color.fx_white));
        textPaint.setAntiAlias(true);
        Rect rectText = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), rectText);          
        
        StringBuilder sb = new StringBuilder(title);
        int labelMaxWidth = 430;
        if(rectText.width() > labelMaxWidth) {
        	sb.append("...");
        	while (rectText.width() > labelMaxWidth) {
        		int pos = sb.length() - 4;
        		if(pos <= 0) {
        			break;
        		}
        		sb.deleteCharAt(pos);
        		textPaint.getTextBounds(sb.toString(), 0, sb.toString().length(), rectText);
        	}
        }//end if
        
        int paddingRight = 40;
        int drawableWidth = 36;
        int gap = 20;
        int labelHeight = 46;
        int labelWidth = rectText.width() + drawableWidth + paddingRight + gap;
        int marginLeft = 30;    
        Paint shader = new Paint();
        shader.setAntiAlias(true);
        shader.setColor(res.getColor(R.color.fx_white_10));

        RectF rectF = new RectF(new Rect(marginLeft, topicLabelTop, marginLeft + labelWidth, topicLabelTop + labelHeight));
        float roundCornerPx = 29.0f;
        canvas.drawRoundRect(rectF, roundCornerPx, roundCornerPx, shader);      
        
        //话题图标
		int top = topicLabelTop + 5;
        int iconWidth = 36;
		BitmapFactory.Options option = new BitmapFactory.Options();
		// As in createShareCover, no bounds were decoded, so this yields 1.
		option.inSampleSize = calculateInSampleSize(option, iconWidth, 36);
		option.inJustDecodeBounds = false;        
        Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.dk_pub_label_icon_ht_36x36_new, option);
        if(icon != null) {
            // The icon is forced to exactly 36x36. The decoded copy is freed unless the scaling
            // call returned that same object.
            Bitmap fitIcon = Bitmap.createScaledBitmap(icon, iconWidth, iconWidth, false);
            if(icon != fitIcon) {
            	icon.recycle();
            }        	
            canvas.drawBitmap(fitIcon, marginLeft + 20, top, null);
            fitIcon.recycle();
        }

        int baseLineY = topicLabelTop + labelHeight / 2;
        float y = baseLineY + getTextBaseline(textPaint);
        canvas.drawText(sb.toString(), marginLeft + 20 + drawableWidth + gap, y, textPaint);   
    }
    
    /**
     * Does all bitmap work off the calling thread and reports only through EventBus, either
     * directly or via drawSharePoster.
     */
    static private class PosterRenderThread extends Thread {

		private Bitmap cover;
		private String shareUrl;
		private OpusInfo info;
		private Boolean recycleCover;
    	
		public PosterRenderThread(Bitmap cover, String shareUrl, OpusInfo info, boolean recycleCover) {
			this.cover = cover;
			this.shareUrl = shareUrl;
			this.info = info;
			this.recycleCover = recycleCover;
		}
		
		@Override
		public void run() {
			if(cover != null) {
				Resources r = AppContext.getContext().getResources();	
				try {
					int w = 750;
					int h = 1180;
					Bitmap bitmapDest = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmapDest);
		
					//将封面裁剪为750 * 1180 pixel
					int toWidth = cover.getWidth();
					int toHeight = cover.getHeight();				
					// Scales the cover so it covers 750x1180 while keeping its aspect ratio. A
					// 440x586 cover gets rate 1180/586, so toW is 886 and toHeight is 1180. A
					// 300x1000 cover gives toW 354, which is too narrow, so it is scaled again to
					// 750 by about 2500. A cover already at least 750x1180 keeps its size.
					if(cover.getHeight() < 1180) {
						//高度不够放大
						int height = 1180;
						float rate = (float)height / cover.getHeight();
						int toW = (int)(cover.getWidth() * rate);
						if (toW < 750) {
							toWidth = 750;
							rate = (float) toWidth / toW;
							toHeight = (int) (height * rate);
						} else {
							toWidth = toW;
							toHeight = 1180;
						}				
					} else if(cover.getWidth() < 750) {
						//宽度不够放大
						int width = 750;
						float rate = (float)width / cover.getWidth();
						int toH = (int)(cover.getHeight() * rate);
						if (toH < 1180) {
							toHeight = 1180;
							rate = (float) toHeight / toH;
							toWidth = (int) (width * rate);
						} else {
							toHeight = toH;
							toWidth = 750;
						}							
					}
					
					// If rounding leaves either size short, this fill is skipped and the area
					// behind the template stays as created.
					if(toHeight >= 1180 && toWidth >= 750) {
						Bitmap newBitmap = Bitmap.createScaledBitmap(cover, toWidth, toHeight, false);
						if(newBitmap != null) {					
							// Centre-crops the result. For 886x1180, x is 68 and y is 0; for
							// 750x1333, x is 0 and y is 76.
							int x = (toWidth - 750) / 2;
							
							x = x <= 0 ? 0 : x;
							int y = (toHeight - 1180) / 2;
							y = y <= 0 ? 0 : y;
							Bitmap toBitmap = Bitmap.createBitmap(newBitmap, x, y, 750, 1180);
							if (toBitmap != null) {
					            canvas.drawBitmap(toBitmap, 0, 0, null);
					            if(toBitmap != cover) {
					            	toBitmap.recycle();
					            }
							}
							if(newBitmap != cover) {
								newBitmap.recycle();
							}								
						}	//end if					
					}//end if
					
		        	BitmapFactory.Options option = new BitmapFactory.Options();
		        	option.inSampleSize = calculateInSampleSize(option, 750, 1180);
		        	option.inJustDecodeBounds = false;		        	
		            Bitmap templateBitmap = BitmapFactory.decodeResource(r, R.drawable.dk_pub_share_img_sharebg_750x1180, option);
		            // The template is forced to exactly 750x1180 and drawn over the cropped cover.
		            Bitmap scaledTemplate = Bitmap.createScaledBitmap(templateBitmap, 750, 1180, false);				
		
		            //背景图绘制
		            canvas.drawBitmap(scaledTemplate, 0, 0, null);
		            scaledTemplate.recycle();
		            templateBitmap.recycle();
					
					//黄色区域绘制
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setColor(r.getColor(R.color.dk_c_ffdd22));
					// This 456x602 panel is centred horizontally (147 + 603 = 750).
					Rect src = new Rect(147, 96, 603, 698);
					RectF rectF = new RectF(src);
					float roundCornerPx = 29 / 2f;
					canvas.drawRoundRect(rectF, roundCornerPx, roundCornerPx, paint);				
		
					//裁剪封面为440 x 586
					int bmpTopPadding = 104;
					int dstH = 586;
					int dstY = bmpTopPadding;
					w = 440;
					// Keeps the aspect ratio at width 440. A 720x1280 cover gives height 782,
					// which is then trimmed by 98 from the top to get 586.
					h = cover.getHeight() * w / cover.getWidth();
					Bitmap scaledCover = Bitmap.createScaledBitmap(cover, w, h, false);
					if(scaledCover != null) {
						Bitmap clippedCover = null;
						if(scaledCover.getHeight() > 586) {
							int trimHeight = (scaledCover.getHeight() - 586) / 2;
							clippedCover = Bitmap.createBitmap(scaledCover, 0, trimHeight <= 0 ? 0 : trimHeight, w, dstH);
						} else {
							// A shorter cover is centred vertically in a 440x586 RGB_565 bitmap.
							clippedCover = Bitmap.createBitmap(w, dstH, Bitmap.Config.RGB_565);
							Canvas canvasClip = new Canvas(clippedCover);
							float y = (dstH - scaledCover.getHeight()) / 2f;
							canvasClip.drawBitmap(scaledCover, 0, y, null);
						}
						
						if(clippedCover != null) {
							Bitmap roundBitmap = roundCorners(clippedCover, roundCornerPx);
							if(roundBitmap != null) {
								// x is (750 - 440) / 2 = 155 and y is 104, which leaves an 8-pixel
								// yellow border inside the panel at 147,96.
								canvas.drawBitmap(roundBitmap, (750 - roundBitmap.getWidth()) / 2f, dstY, null);
								
								roundBitmap.recycle();
							}
							
				            if(clippedCover != cover) {
				            	clippedCover.recycle();
				            }						
						}
						
						if(scaledCover != cover) {
							scaledCover.recycle();
						}					

						// recycleCover is true when createShareCover decoded the fallback image
						// itself.
						if(recycleCover) {
							cover.recycle();
						}
					}//end if					
		            // bitmapDest is handed over here, and drawSharePoster recycles it.
		            drawSharePoster(bitmapDest, info, shareUrl);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					EventBus.getDefault().post(new CaptureErrorEvent(r.getString(R.string.fx_capture_oom)));
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new CaptureErrorEvent(r.getString(R.string.fx_capture_error)));
				}        
			}//end if
		}    	
    }
    
    /**
     * Doubles a power-of-two sample size while both half-dimensions, divided by it, still exceed
     * the target. For a 3000x4720 image and a 750x1180 target, the halves are 1500 and 2360; the
     * loop gives 2, then stops because 750 is not greater than 750. It reads outWidth and
     * outHeight, which a decoder fills only after decoding.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int width, int height) {
    	  int inSampleSize = 1;

    	  int originalWidth = opts.outWidth;
    	  int originalHeight = opts.outHeight;

    	  if (originalWidth > width || originalHeight > height) {
    	    int halfOriginalWidth = originalWidth / 2;
    	    int halfOriginalHeight = originalHeight / 2;
    	    while (halfOriginalWidth / inSampleSize > width && halfOriginalHeight / inSampleSize > height) {
    	      inSampleSize *= 2;
    	    }
    	  }
    	  return inSampleSize;
    	}    
}
