package com.zaltatro.moe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.zaltatro.moe.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ImageUtils;
import com.zaltatro.moe.base.utils.image.ImageRequestUtils;
import com.zaltatro.moe.community.utils.ImageUrlUtil;
import com.zaltatro.moe.utils.AppConstants;

import java.io.File;

public class FrescoDraweeView extends SimpleDraweeView {

	/**
	 * Height cap in pixels applied by buildResizedUrl. It is static, so it is shared by all
	 * instances, and it is read through getPhoneMaxHeight.
	 */
	private static int phoneMaxHeight = 2048;

	/**
	 * Copied into the controllers built by the resource, drawable, file, asset and loadImage
	 * paths. Changing it only affects controllers built afterwards.
	 */
	boolean autoPlayAnimations = false;

	private int roundedCornerRadius;
	private int placeholderId;
	private int failureImageId;

	private int resizeOptions = 300;
	/**
	 * Set to true by a true value at styleable index 14 or by a positive value at index 24, or
	 * directly through setSpecial.
	 */
	private boolean special = false;
	private int requestWidth;
	private int requestHeight;


	public FrescoDraweeView(Context context) {
		super(context);
		requestWidth = 0;
		requestHeight = 0;
	}

	public FrescoDraweeView(Context context, AttributeSet attr) {
		super(context, attr);
		requestWidth = 0;
		requestHeight = 0;
		parseAttributes(context, attr);
	}

	public FrescoDraweeView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		requestWidth = 0;
		requestHeight = 0;
		parseAttributes(context, attr);
	}

	public FrescoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
		requestWidth = 0;
		requestHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Visits only the attributes actually present, matching each by its index in
	 * R.styleable.GenericDraweeHierarchy. Any exception is printed and swallowed, so construction
	 * continues, and the TypedArray is recycled in every case.
	 */
	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = null;
		try {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
			int quantity = typedArray.getIndexCount();
			for (int i = 0; i < quantity; i++) {
				int index = typedArray.getIndex(i);

				if (index == 6) {
					placeholderId = typedArray.getResourceId(index, 0);
				} else if (index == 3) {
					failureImageId = typedArray.getResourceId(index, 0);
				} else if (index == 14) {
					special = typedArray.getBoolean(index, false);
					// A true value forces the radius to 360. Whichever of index 14 and index 24 is
					// handled last decides the final radius, because index 24 uses the current
					// radius as its default.
					if (special) {
						roundedCornerRadius = 360;
					}
				} else if (index == 24) {
					roundedCornerRadius = typedArray.getDimensionPixelSize(index, roundedCornerRadius);
					// Any positive radius read here also marks the view special.
					if (roundedCornerRadius > 0) special = true;
				} else if(index == 7){
					applyScaleType(typedArray,index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	/**
	 * Maps the attribute's integer value to an ImageView scale type. If the value is missing, the
	 * default of -2 reaches the default branch, and the exception it throws is caught by
	 * parseAttributes, which ends the attribute loop early.
	 */
	private void applyScaleType(TypedArray a, int attrId) {
		int attrValue = a.getInt(attrId,-2);
		switch (attrValue) {
			case 0: // fitXY
				setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 1: // fitStart
				setScaleType(ImageView.ScaleType.FIT_START);
				break;
			case 2: // fitCenter
				setScaleType(ImageView.ScaleType.FIT_CENTER);
				break;
			case 3: // fitEnd
				setScaleType(ImageView.ScaleType.FIT_END);
				break;
			case 4: // center
				setScaleType(ImageView.ScaleType.CENTER);
				break;
			case 5: // centerInside
				setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;
			case 6: // centerCrop
				setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case -1:// fitXY default
				setScaleType(ImageView.ScaleType.FIT_XY);
				break;
			case 7:// CENTER_CROP
				setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			default:
				throw new RuntimeException("XML attribute not specified!");
		}

	}

	public void setAutoPlayAnimations(boolean autoPlayAnimations) {
		this.autoPlayAnimations = autoPlayAnimations;
	}

	/**
	 * Does not resize anything: sizeFactor is passed to IterativeBoxBlurPostProcessor as its blur
	 * radius, so the image is shown blurred. Any exception is printed and the current controller
	 * is kept.
	 */
	public void setImageUrlResized(String imageUrl,int sizeFactor){
		try {
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setPostprocessor(new IterativeBoxBlurPostProcessor(sizeFactor)).build();
			PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(getController());
			AbstractDraweeController controller = builder.setImageRequest(request).build();
			setController(controller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	public static int getPhoneMaxHeight(){
		return phoneMaxHeight;
	}

	/**
	 * Converts both dp values to pixels through DimenUtils and then takes the pixel path.
	 */
	public void setImageUrlWithDpSize(String imageUrl, int width, int height) {
		int sizeW = DimenUtils.getPixelSize(width);
		int sizeH = DimenUtils.getPixelSize(height);
		setImageUrlWithPixelSize(imageUrl, sizeW, sizeH);
	}

	public void setImageUrlWithPixelSize(String imageUrl, int sizeW, int sizeH) {
		if (TextUtils.isEmpty(imageUrl)) return;
		requestWidth = sizeW;
		requestHeight = sizeH;
		if (imageUrl.startsWith("res://")) {
			loadImage(imageUrl, null);
			return;
		}
		String resizeUrl = buildResizedUrl(imageUrl, sizeW, sizeH);
		setImageURI(resizeUrl, (Object) null);
	}

	public static String buildResizedUrl(String originUrl,int width, int height){
		if (TextUtils.isEmpty(originUrl)) {
			return "";
		}
		if (originUrl.startsWith("res://")) {
			return originUrl;
		}

		if (originUrl.contains("MOE_IMG_URL_SUFFIX")) {
			return ImageUrlUtil.INSTANCE.stripImageSuffix(originUrl);
		}

		boolean allowed = false;
		for (String host : AppConstants.ALLOWED_IMAGE_HOSTS) {
			if (originUrl.contains(host)) {
				allowed = true;
				break;
			}
		}
		if (allowed && width > 0 && height > 0 && !ImageUtils.isSizedImageName(originUrl) && !originUrl.endsWith(".gif")) {
			String suffix = "jpg";
			if (originUrl.contains(".")) suffix = originUrl.substring(originUrl.lastIndexOf(".") + 1);
			int phoneMaxHeight  = getPhoneMaxHeight();
			if (height > phoneMaxHeight) {
				// cap the height and scale the width proportionally
				width = width * phoneMaxHeight / height;
				height = phoneMaxHeight;
			}
			// Appends the size and extension after the whole URL. For example, "…/a.png" from an
			// allowed host at 600x4096 with a cap of 2048 becomes width 600*2048/4096 = 300,
			// giving "…/a.png_300x2048.png".
			originUrl = String.format("%s_%sx%s.%s", originUrl, width, height, suffix);
		}
		return originUrl;
	}

	/**
	 * Unlike the two-argument overload, an empty URL is simply ignored here rather than replaced
	 * by the placeholder. Both branches end in loadImage with whatever size was stored last.
	 */
	@Deprecated
	@Override public void setImageURI(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) return;

		if (imageUrl.startsWith("res://")) {
			loadImage(imageUrl, null);
			return;
		}

		setImageURI(imageUrl, (Object) null);
	}

	public void setSmallImageURI(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			setImageResId(getPlaceholderId());
			return;
		}

		if (imageUrl.startsWith("res://")) {
			loadImage(imageUrl, null);
			return;
		}
		if (imageUrl.contains("drawable://")) {
			String drawableName = imageUrl.substring(11);
			Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + drawableName);
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).setAutoPlayAnimations(autoPlayAnimations).build();
			setController(controller);
		}else {
			setImageUrlWithPixelSize(imageUrl, 200,200);
		}
	}

	public void setImageResId(int resId) {
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(autoPlayAnimations)
				.setOldController(getController())
				.setUri(Uri.parse("res://" + getContext().getPackageName() + "/" + resId))
				.build();
		setController(controller);
	}

	public void setResizeOptions(int resizeOptions) {
		this.resizeOptions = resizeOptions;
	}

	/**
	 * These overrides only add logging; the behaviour is the superclass's.
	 */
	@Override public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		KGLog.d("onStartTemporaryDetach");
	}

	@Override public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		KGLog.d("onFinishTemporaryDetach");
	}

	public void setImageFileUri(String filePath) {
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse("file://" + filePath))
				.disableDiskCache()
				.build();
		PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
				.setOldController(getController())
				.setAutoPlayAnimations(autoPlayAnimations);
		AbstractDraweeController controller = builder.setImageRequest(request).build();
		setController(controller);
	}

	public void setImageAssetUri(String assetPath) {
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse("asset:///" + assetPath))
				.setAutoPlayAnimations(autoPlayAnimations)
				.build();
		setController(controller);
	}

	/**
	 * An empty string shows the placeholder through setImageResId, and anything else goes to
	 * loadImage.
	 */
	@Override public void setImageURI(String str, Object callerContext) {
		if (TextUtils.isEmpty(str)) {
			setImageResId(getPlaceholderId());
			return;
		}
		loadImage(str, callerContext);
	}

	private void loadImage(String uriFrescoUri, Object callerContext) {
		if (uriFrescoUri.contains("drawable://")) {
			String drawableName = uriFrescoUri.substring(11);
			Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + drawableName);
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).setAutoPlayAnimations(autoPlayAnimations).build();
			setController(controller);
		} else {
			ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(ImageUtils.toUri(uriFrescoUri))
					.setRotationOptions(RotationOptions.autoRotate());
			if (requestWidth > 0 && requestHeight > 0) {
				requestBuilder.setResizeOptions(new ResizeOptions(requestWidth, requestHeight, ImageRequestUtils.maxTextureSize));
			}
			PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
					.setOldController(getController())
					.setAutoPlayAnimations(autoPlayAnimations);
			AbstractDraweeController controller = builder
					.setImageRequest(requestBuilder.build())
					.build();
			setController(controller);
		}
	}

	/**
	 * Mirrors loadImage but parses the URL with Uri.parse, enables auto-rotation through
	 * setAutoRotateEnabled, and never applies ResizeOptions, whatever size is stored.
	 */
	public void setCustomImgUrl(String customImgUrl) {
		if (TextUtils.isEmpty(customImgUrl)) {
			setImageResId(getPlaceholderId());
			return;
		}
		if (customImgUrl.startsWith("res://")) {
			loadImage(customImgUrl, null);
			return;
		}
		if (customImgUrl.contains("drawable://")) {
			String drawableName = customImgUrl.substring(11);
			Uri uri = Uri.parse("res://" + getContext().getPackageName() + "/" + drawableName);
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).setAutoPlayAnimations(autoPlayAnimations).build();
			setController(controller);
		} else {
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(customImgUrl))
					.setAutoRotateEnabled(true)
					.build();
			PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(getController())
					.setAutoPlayAnimations(autoPlayAnimations);
			AbstractDraweeController controller = builder.setImageRequest(request).build();
			setController(controller);
		}
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public int getRoundedCornerRadius() {
		return roundedCornerRadius;
	}

	public int getPlaceholderId() {
		return placeholderId;
	}

	public int getFailureImageId() {
		return failureImageId;
	}

	/**
	 * Builds the hierarchy from XML and applies the XML aspect ratio. When the superclass
	 * constructor calls it, this class's field initializers and parseAttributes have not run yet.
	 */
	@Override protected void inflateHierarchy(Context context, AttributeSet attrs) {
		GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
		setAspectRatio(builder.getDesiredAspectRatio());
		setHierarchy(builder.build());
	}

	/**
	 * Looks up a cached encoded file without fetching anything. It checks the main file cache
	 * first, using the pipeline's default encoded key, then the small-image cache keyed by the raw
	 * URL string. If the main entry is a zero-length file and the small cache has nothing, that
	 * zero-length file is returned; if neither cache has an entry, the result is null.
	 */
	public static File getCachedFile(String uriStr) {
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriStr))
				.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE)
				.build();
		DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
		File f = null;
		CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(request, null);

		FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
		if (resource != null) {
			f = resource.getFile();
		}

		if (f == null || f.length() == 0) {
			FileBinaryResource smallResource = (FileBinaryResource) Fresco.getImagePipelineFactory().getSmallImageFileCache().getResource(new SimpleCacheKey(uriStr));
			if (smallResource != null) {
				f = smallResource.getFile();
			}
		}

		return f;
	}


	/**
	 * Rejects an empty URL or a non-positive size before changing any state. It sets the layout
	 * params to exactly the requested pixels, calling setLayoutParams only when they differ so no
	 * extra layout pass is requested. It then strips the URL suffix and builds the request,
	 * including the bitmap config, through ImageRequestUtils.
	 */
	public void setImageUrlWithSizeAndConfig(String imageUrl, int width, int height, Bitmap.Config config){
		if(TextUtils.isEmpty(imageUrl) ){
			return;
		}
		if(width <= 0 || height <= 0){
			return;
		}
		requestWidth = width;
		requestHeight = height;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			setLayoutParams(new ViewGroup.LayoutParams(width,height));
		} else if (params.width != width || params.height != height) {
			params.width = width;
			params.height = height;
			setLayoutParams(params);
		}
		ImageRequest imageRequest = ImageRequestUtils.createRequest(ImageUrlUtil.INSTANCE.stripImageSuffix(imageUrl),width,height,config);
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(imageRequest)
				.setOldController(getController()).build();
		setController(controller);
	}

	/**
	 * Uses the view's laid-out size as the request size. If that size is still zero, for example
	 * before the first layout, the request is deferred with post. A null uri is passed straight to
	 * ImageRequestUtils.createRequest. The stored size also affects later loadImage calls.
	 */
	public void setImageUriWithSize(final Uri uri, final Bitmap.Config config){
		requestWidth = getWidth();
		requestHeight = getHeight();

		if(requestWidth <= 0 || requestHeight <= 0){
			post(new Runnable() {
				@Override public void run() {
					// runs on the UI thread after layout, so the size is read again here
					requestWidth = getWidth();
					requestHeight = getHeight();
					ImageRequest imageRequest = ImageRequestUtils.createRequest(uri,requestWidth,requestHeight,config);

					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
							.setImageRequest(imageRequest)
							.setOldController(getController()).build();
					setController(controller);
				}
			});
		}else{
			ImageRequest imageRequest = ImageRequestUtils.createRequest(uri,requestWidth,requestHeight,config);

			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(getController()).build();
			setController(controller);

		}

	}

	/**
	 * An empty URL becomes a null Uri, and the request is then sized to the view's current or next
	 * laid-out size.
	 */
	public void setImageUrlWithConfig(String imageUrl, final Bitmap.Config config){
		Uri uri;
		if(TextUtils.isEmpty(imageUrl)) {
			uri = null;
		}else{
			uri = Uri.parse(imageUrl);
		}
		setImageUriWithSize(uri,config);
	}

	/**
	 * Same as setImageUrlWithConfig but fixed to RGB_565, which uses 2 bytes per pixel instead of
	 * the 4 used by ARGB_8888.
	 */
	public void setImageURIWithIntrinsicSize(String imageUrl){
		Uri uri;
		if(TextUtils.isEmpty(imageUrl)) {
			uri = null;
		}else{
			uri = Uri.parse(imageUrl);
		}
		setImageUriWithSize(uri,Bitmap.Config.RGB_565);
	}
}
