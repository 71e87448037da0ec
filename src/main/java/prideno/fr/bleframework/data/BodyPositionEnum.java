/*
 * Body positions for a measurement, each with a numeric code.
 */
package prideno.fr.bleframework.data;

public enum BodyPositionEnum {
		FOREHEAD(1),
		EAR(2),
		NA(Integer.MAX_VALUE);
		
		private int value;
		
		BodyPositionEnum(int value) {
			this.value = value;
		}
		
		/**
		 * Scans values() in order; a code that matches no constant, such as 0, gives NA.
		 */
		public BodyPositionEnum positionOf(int value) {
			for (BodyPositionEnum mode : BodyPositionEnum.values()) {
				if (mode.value == value) {
					return mode;
				}
			}
			return NA;
		}
}
