package recyclebin5385.macfaceeditor;

/**
 * Util for objects.
 */
abstract class ObjectUtil {
	/**
	 * Returns true when both are null or a.equals(b).
	 */
	public static boolean nullableEquals(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}
