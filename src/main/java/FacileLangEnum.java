/**
 * Languages the application knows; FacileApp.lang holds the one in use.
 */
public enum FacileLangEnum {
	/**
	 * Declaration order fixes each constant's ordinal() and the order of values().
	 */
	FacileLangEN,
	FacileLangIT
}
