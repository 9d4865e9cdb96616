/*
 * Shared string keys for passing cropping parameters; the class has no behaviour.
 */
package com.valvivo.core.photo.cropimage;

public class ImageCropHelper {

	/**
	 * 保存裁剪图片的目录
	 */
	public static final String SAVE_DIR = "save_dir";

	/**
	 * 裁剪图片的源路径
	 */
	public static final String IMAGE_PATH = "image_path";


}
