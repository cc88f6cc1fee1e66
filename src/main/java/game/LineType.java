/*
 * Lists the six drawing styles a line preset can take.
 */
package game;

public enum LineType {
	FERMION, PHOTON, GLUON, SCALAR, SWAVE, SSPIRAL
}
