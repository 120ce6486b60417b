/*
 * Converts between Java field values and SQLite columns in both directions. deserialize() reads
 * one cursor column by the type the column holds, which is the registered TypeSerializer's
 * serialized type when one exists, and then lets that serializer rebuild the field value.
 * serialize() runs the serializer first and then puts the result into ContentValues by its class.
 * Model references are stored as their id and resolved from the cache or by a query, and enums are
 * stored by name.
 */
package com.activeandroid.serializer;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.LazyField;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.activeandroid.util.ReflectionUtils;

public class FieldSerializer {
	//////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unchecked")
	public static Object deserialize(final Class<?> type, final int index, final String refIdColumn, final Cursor cursor) {
		Object value = null;
		// A SQL NULL skips every branch and the type serializer, so the result is null.
		final boolean isNull = cursor.isNull(index);

		final TypeSerializer typeSerializer = Cache.getParserForType(type);

		final Class<?> cursorType = typeSerializer != null ? typeSerializer.getSerializedType() : type;

		if (!isNull) {
			if (cursorType.equals(Byte.class) || cursorType.equals(byte.class)) {
				// Byte, short and int columns are all read with getInt, so value holds an Integer
				// here, not a Byte or Short.
				value = cursor.getInt(index);
			}
			else if (cursorType.equals(Short.class) || cursorType.equals(short.class)) {
				value = cursor.getInt(index);
			}
			else if (cursorType.equals(Integer.class) || cursorType.equals(int.class)) {
				value = cursor.getInt(index);
			}
			else if (cursorType.equals(Long.class) || cursorType.equals(long.class)) {
				value = cursor.getLong(index);
			}
			else if (cursorType.equals(Float.class) || cursorType.equals(float.class)) {
				value = cursor.getFloat(index);
			}
			else if (cursorType.equals(Double.class) || cursorType.equals(double.class)) {
				value = cursor.getDouble(index);
			}
			else if (cursorType.equals(Boolean.class) || cursorType.equals(boolean.class)) {
				// Any non-zero integer reads as true; for example, 2 gives true.
				value = cursor.getInt(index) == 0 ? false : true;
			}
			else if (cursorType.equals(Character.class) || cursorType.equals(char.class)) {
				// Only the first character of the stored string is kept.
				value = cursor.getString(index).charAt(0);
			}
			else if (cursorType.equals(String.class)) {
				value = cursor.getString(index);
			}
			else if (cursorType.equals(Byte[].class) || cursorType.equals(byte[].class)) {
				value = cursor.getBlob(index);
			}
			else if (ReflectionUtils.isModel(cursorType)) {
				final long entityId = cursor.getLong(index);
				final Class<? extends Model> entityType = (Class<? extends Model>) cursorType;

				// The cache is checked first so an entity already loaded is reused. The row is
				// selected by refIdColumn only on a cache miss.
				Model entity = Cache.getEntity(entityType, entityId);
				if (entity == null) {
					entity = new Select().from(entityType).where(refIdColumn + "=?", entityId).executeSingle();
				}
				value = entity;
			}
			else if (ReflectionUtils.isSubclassOf(cursorType, Enum.class)) {
				// valueOf throws if the stored name is not a constant of this enum.
				value = Enum.valueOf((Class<Enum>) cursorType, cursor.getString(index));
			}

			if (typeSerializer != null) {
				// The serializer receives the raw column value, for example a byte[] when its
				// serialized type is Byte[].
				value = typeSerializer.deserialize(value);
			}
		}

		return value;
	}

	public static void serialize(Class<?> type, final String columnName, final Object value, final ContentValues values) {
		Object serializedValue = value;
		try {
			if (serializedValue != null) {
				final TypeSerializer typeSerializer = Cache.getParserForType(type);
				if (typeSerializer != null) {
					// A serializer may return null, and SQL NULL is then stored.
					serializedValue = typeSerializer.serialize(serializedValue);
					if (serializedValue != null) {
						final Class<?> serializedClass = serializedValue.getClass();
						// The stored column type follows the serialized value's class
						type = serializedClass;
						// A mismatch is only logged, and the value is still stored by its actual
						// class.
						if (!serializedClass.equals(typeSerializer.getSerializedType())) {
							Log.w(String.format("TypeSerializer returned wrong type: expected a %s but got a %s",
									typeSerializer.getSerializedType(), serializedClass));
						}
					}
				}
			}
			if (serializedValue == null) {
				values.putNull(columnName);
			}
			else {
				// A class matching no branch adds nothing to values.
				if (type.equals(Byte.class) || type.equals(byte.class)) {
					values.put(columnName, (Byte) serializedValue);
				}
				else if (type.equals(Short.class) || type.equals(short.class)) {
					values.put(columnName, (Short) serializedValue);
				}
				else if (type.equals(Integer.class) || type.equals(int.class)) {
					values.put(columnName, (Integer) serializedValue);
				}
				else if (type.equals(Long.class) || type.equals(long.class)) {
					values.put(columnName, (Long) serializedValue);
				}
				else if (type.equals(Float.class) || type.equals(float.class)) {
					values.put(columnName, (Float) serializedValue);
				}
				else if (type.equals(Double.class) || type.equals(double.class)) {
					values.put(columnName, (Double) serializedValue);
				}
				else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
					values.put(columnName, (Boolean) serializedValue);
				}
				else if (type.equals(Character.class) || type.equals(char.class)) {
					// A char is stored as a one-character string, which deserialize reads back
					// with charAt(0).
					values.put(columnName, serializedValue.toString());
				}
				else if (type.equals(String.class)) {
					values.put(columnName, serializedValue.toString());
				}
				else if (type.equals(Byte[].class) || type.equals(byte[].class)) {
					values.put(columnName, (byte[]) serializedValue);
				}
				else if (ReflectionUtils.isLazy(type)) {
					final LazyField field = (LazyField) serializedValue;
					// A lazy field is unwrapped by recursing with its declared type, and get() may
					// query the database first.
					serialize(field.getFieldType(), columnName, field.get(), values);
				}
				else if (ReflectionUtils.isModel(type)) {
					values.put(columnName, ((Model) serializedValue).getId());
				}
				else if (ReflectionUtils.isSubclassOf(type, Enum.class)) {
					values.put(columnName, ((Enum<?>) serializedValue).name());
				}
			}

		} catch (IllegalArgumentException e) {
			// Errors are only logged, so the column is left out of values and the caller gets no
			// exception.
			Log.e(e.getClass().getName(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
