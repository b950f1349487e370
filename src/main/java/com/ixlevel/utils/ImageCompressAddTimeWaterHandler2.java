package com.ixlevel.utils;

/**
 * 压缩并加时间水印的回调。ImageCompressAddTimeWaterHandler 完成后调用 onComplete，
 * 依次传给 onCompressed、onCompressSuccess、onCompressFinished：重写其中任意一个即可得到处理后的图片路径。
 */
public class ImageCompressAddTimeWaterHandler2 {

	public static abstract class CompressCallback implements ImageHandler.OnCompleteListener {

		@Override
		public void onComplete(String path) {
			onCompressed(path);
		}

		public void onCompressed(String path) {
			onCompressSuccess(path);
		}

		public void onCompressSuccess(String path) {
			onCompressFinished(path);
		}

		public void onCompressFinished(String path) {
		}
	}
}
