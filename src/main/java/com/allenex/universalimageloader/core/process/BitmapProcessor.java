package com.allenex.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Provide process Bitmap for display. Implementations have to provide {@link #process(Bitmap)} method which will process and return Bitmap.<br />
 * Implementation example:<br />
 * <pre>
 * public class SampleBitmapProcessor implements <b>BitmapProcessor</b><b>{</b>
 *      {@literal @}Override
 * <i>       public</i> Bitmap process(Bitmap bitmap) {
 *           // Do processing of Bitmap
 *           return <b>bmp</b>;
 *      }
 * }
 * </pre>
 */
public interface BitmapProcessor {
	/**
	 * Process incoming image Bitmap
	 *
	 * @param bitmap Original image Bitmap
	 * @return Processed image Bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
