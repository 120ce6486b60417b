/*
 * Stores Bitmap fields as PNG bytes and rebuilds them on read, passing null through both ways. The
 * Byte[] serialized type makes FieldSerializer read the column as a blob.
 */
package com.activeandroid.serializer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapSerializer extends TypeSerializer {

	@Override
	public Class<?> getDeserializedType() {
		return Bitmap.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return Byte[].class;
	}

	@Override
	public byte[] serialize(Object data) {
		if (data == null) {
			return null;
		}

		final ByteArrayOutputStream stream = new ByteArrayOutputStream();

		((Bitmap) data).compress(Bitmap.CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}

	@Override
	public Bitmap deserialize(Object data) {
		if (data == null) {
			return null;
		}

		return decodeImage((byte[]) data);
	}

	// Retries with a doubled sample size on OutOfMemoryError, giving up past 512
	private static Bitmap decodeImage(byte[] data) {
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		while (true) {
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				break;
			} catch (OutOfMemoryError e) {
				// Each doubling halves the decoded width and height, about a quarter of the
				// memory. Sizes 1 through 512 are tried, and after 512 fails the loop ends and
				// null is returned.
				options.inSampleSize *= 2;
				if (options.inSampleSize > 512) {
					break;
				}
			}
		}

		return bitmap;
	}
}
