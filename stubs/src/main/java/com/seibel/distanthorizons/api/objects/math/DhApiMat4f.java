// Stand-in for Distant Horizons' DhApiMat4f: a 4x4 matrix, mRowColumn.
package com.seibel.distanthorizons.api.objects.math;

public class DhApiMat4f {
    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    /** From a matrix in column-major order, as GL and JOML keep it. */
    public DhApiMat4f(float[] columnMajor) {
        m00 = columnMajor[0]; m10 = columnMajor[1]; m20 = columnMajor[2]; m30 = columnMajor[3];
        m01 = columnMajor[4]; m11 = columnMajor[5]; m21 = columnMajor[6]; m31 = columnMajor[7];
        m02 = columnMajor[8]; m12 = columnMajor[9]; m22 = columnMajor[10]; m32 = columnMajor[11];
        m03 = columnMajor[12]; m13 = columnMajor[13]; m23 = columnMajor[14]; m33 = columnMajor[15];
    }
}
