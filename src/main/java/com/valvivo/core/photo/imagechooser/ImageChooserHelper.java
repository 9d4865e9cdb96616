/*
 * Shared keys and type codes for image choosing, plus one mutable static selection limit.
 */
package com.valvivo.core.photo.imagechooser;

public class ImageChooserHelper {

	/**
	 * 选择图片类型，参看TYPE_SINGLE与TYPE_MULTY
	 */
	public static final String CHOOSE_TYPE = "choose_type";

	/**
	 * 支持多张图片选择时，设定图片的最大选择数量
	 */
	public static final String MAX = "max";

	/**
	 * 保存选择图片的目录
	 */
	public static final String SAVE_DIR = "save_dir";

	/**
	 * 选择图片的结果的键
	 */
	public static final String CHOOSE_IMAGES = "choose_images";

	/**
	 * 单张图片选择
	 */
	public static final int TYPE_SINGLE = 1;

	/**
	 * 多张图片选择
	 */
	public static final int TYPE_MULTY = 2;

	/**
	 * Starts at 100; being static, a setMax call affects every later reader. Values are stored
	 * without a range check.
	 */
	public static int max = 100;

	public static void setMax(int max) {
		ImageChooserHelper.max = max;
	}
}
