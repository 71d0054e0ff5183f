package prireto.sony.ericsson.xperia.play;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="prireto.sony.ericsson.xperia.play.permission.C2D_MESSAGE";
	}
}
