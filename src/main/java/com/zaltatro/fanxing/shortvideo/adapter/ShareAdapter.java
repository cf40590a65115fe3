/*
 * Lists share targets as icons in a RecyclerView and shares to the target that is tapped. The
 * constructor builds a ShareHelper for the activity, loads the targets from its share manager and
 * registers a listener that passes the tapped target to the helper. prepareShare has to run before
 * a tap so the helper has the title, URL, text and image. release destroys the helper.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.ShareHelper;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemClickListener;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;

/**
 * 分享
 *
 */
public class ShareAdapter extends DelegateViewAdapter{

	private ShareHelper shareHelper;
	public ShareAdapter(Activity act) {
		shareHelper = new ShareHelper(act);

		// Targets are requested by these ids in this order; what each id means is defined by the
		// share manager.
		setData(shareHelper.getShareManager().getShareTargets(3, 4, 1, 2, 5, 10));
		// shareListener is a field initializer, which Java runs before the constructor body, so it
		// is already set here.
		setOnItemClickListener(shareListener);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createShareHolder(parent, viewType);
	}

	public ShareViewHolder createShareHolder(ViewGroup parent, int viewType){
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_video_upload_share_item, parent, false);
		return new ShareViewHolder(v);
	}

	/**
	 * The text is the intro followed by the topic between '#' signs. For example, intro "Hi" with
	 * topic "Cats" gives "Hi#Cats#". An empty or null topic leaves the intro unchanged, and a null
	 * intro with a topic becomes "null#Cats#" through string concatenation.
	 */
	public void prepareShare(String opusTitle, String svIntro, String shareUrl, String topicName, String mixAudioTag, String svCover){
		shareHelper.setTitle(opusTitle);
		shareHelper.setShareUrl(shareUrl);
		String shareContent = svIntro;
		if (!TextUtils.isEmpty(topicName)) {
			shareContent = shareContent + "#"+ topicName +"#";
		}
		shareHelper.setContent(shareContent);
		shareHelper.setMixAudioTag(mixAudioTag);
		// svCover is treated as a path appended to a fixed image prefix.
		shareHelper.setImageUrl("http://images.example/" + svCover);
		// prepare runs last, after every field of the helper is set.
		shareHelper.prepare();
	}

	public void release(){
		if (shareHelper != null) {
			shareHelper.onDestroy();
		}
	}

	private ItemClickListener shareListener = new ItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			// Taps on a position with no target do nothing.
			ShareTarget target = (ShareTarget) ShareAdapter.this.getItem(position);
			if (target != null && shareHelper != null) {
				shareHelper.share(target);
			}
		}
	};

	
	/**
	 * 分享数据
	 *
	 */
	public class ShareViewHolder extends ItemHolder<ShareTarget>{

		private ImageView iconView;
		
		public ShareViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.dk_share_iv);
		}

		@Override
		public void bind(ShareTarget item) {
			// Only the target's icon is bound; the item shows no text.
			iconView.setImageResource(item.getIconResId());
		}
	}
	
}
