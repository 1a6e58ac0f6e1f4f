/*
 * Supplies fixed tables of integer ids as public static int arrays, along with plain int constants
 * that give positions within such arrays. The class holds no instance state and has no methods, so
 * callers read an array field and an index constant separately and pair them themselves. Every
 * array is built once in the static block at the end, when the class is initialized, and each
 * field then refers to one array object that all readers share. The index constants are
 * compile-time constants, so code that reads them gets the number copied in when that code is
 * compiled.
 */
package app.resources2;

/** Styled attribute id arrays and the indexes of single attributes within them. */
public final class ResourceIds
{
  /**
   * The array fields have no initializers because a static final field may be assigned exactly
   * once, and the static block does that for each of them. final fixes only the reference, not the
   * elements, so every reader sees the same elements and should treat them as read-only: one
   * reader writing an element would change what all other readers get.
   */
  public static final int[] ATTRS_A;
  public static final int[] ATTRS_A1;
  public static final int[] ATTRS_A2;
  public static final int[] ATTRS_A4;
  public static final int[] ATTRS_B;
  public static final int[] ATTRS_B1;
  public static final int[] ATTRS_B2;
  public static final int[] ATTRS_B4;
  public static final int[] ATTRS_C;
  public static final int[] ATTRS_C1;
  public static final int[] ATTRS_C2;
  public static final int[] ATTRS_C4;
  public static final int[] ATTRS_D;
  public static final int[] ATTRS_D1;
  public static final int[] ATTRS_D2;
  /**
   * Holds seven ids, and its first, 16842931, is also the only entry of ATTRS_b and the first
   * entry of ATTRS_y2 and ATTRS_q4. These are still separate array objects, so a comparison with
   * == between any two of them is false even where the contents match.
   */
  public static final int[] ATTRS_E1;
  public static final int[] ATTRS_E4;
  public static final int[] ATTRS_F1;
  public static final int[] ATTRS_F2;
  public static final int[] ATTRS_F4;
  public static final int[] ATTRS_G1;
  public static final int[] ATTRS_H1;
  /**
   * Same contents as ATTRS_L3, both being {2130968729, 2130970159}, but built as two separate
   * arrays. Arrays.equals on them is true, while == is false, and changing an element of one does
   * not affect the other.
   */
  public static final int[] ATTRS_H3;
  public static final int[] ATTRS_I1;
  public static final int[] ATTRS_I5;
  public static final int[] ATTRS_J1;
  public static final int[] ATTRS_K3;
  public static final int[] ATTRS_K5;
  /**
   * Holds the same two ids, in the same order, as ATTRS_H3; see the note there on identity versus
   * equal contents.
   */
  public static final int[] ATTRS_L3;
  public static final int[] ATTRS_M1;
  public static final int[] ATTRS_O3;
  public static final int[] ATTRS_Q;
  public static final int[] ATTRS_Q4;
  public static final int[] ATTRS_R;
  public static final int[] ATTRS_R3;
  public static final int[] ATTRS_S;
  public static final int[] ATTRS_T;
  public static final int[] ATTRS_V3;
  /**
   * Assigned a three-entry array whose first id, 16842804, also opens ATTRS_A, ATTRS_B, ATTRS_V3
   * and ATTRS_b7, so that id sits at position 0 in each of those.
   */
  public static final int[] ATTRS_W6;
  public static final int[] ATTRS_Z2;
  public static final int[] ATTRS_Z3;
  public static final int[] ATTRS_a;
  public static final int[] ATTRS_a4;
  public static final int[] ATTRS_a5;
  public static final int[] ATTRS_a7;
  public static final int[] ATTRS_b;
  public static final int[] ATTRS_b5;
  public static final int[] ATTRS_b7;
  public static final int[] ATTRS_c;
  public static final int[] ATTRS_c2;
  public static final int[] ATTRS_c5;
  public static final int[] ATTRS_c7;
  /**
   * The only array field assigned an empty array; see the static block for what that means for
   * indexing and loops.
   */
  public static final int[] ATTRS_d;
  public static final int[] ATTRS_d3;
  public static final int[] ATTRS_d7;
  public static final int[] ATTRS_e;
  public static final int[] ATTRS_e2;
  public static final int[] ATTRS_e4;
  public static final int[] ATTRS_e7;
  public static final int[] ATTRS_f;
  public static final int[] ATTRS_f1;
  public static final int[] ATTRS_f4;
  public static final int[] ATTRS_f7;
  public static final int[] ATTRS_g;
  public static final int[] ATTRS_g4;
  public static final int[] ATTRS_g7;
  public static final int[] ATTRS_h;
  public static final int[] ATTRS_h2;
  public static final int[] ATTRS_h4;
  public static final int[] ATTRS_h7;
  public static final int[] ATTRS_i;
  public static final int[] ATTRS_i2;
  public static final int[] ATTRS_i4;
  public static final int[] ATTRS_i7;
  public static final int[] ATTRS_j;
  public static final int[] ATTRS_j2;
  public static final int[] ATTRS_j4;
  public static final int[] ATTRS_k;
  public static final int[] ATTRS_k4;
  public static final int[] ATTRS_l4;
  public static final int[] ATTRS_l5;
  public static final int[] ATTRS_m0;
  public static final int[] ATTRS_m3;
  public static final int[] ATTRS_m4;
  public static final int[] ATTRS_m5;
  public static final int[] ATTRS_n0;
  public static final int[] ATTRS_n1;
  public static final int[] ATTRS_n2;
  public static final int[] ATTRS_n4;
  public static final int[] ATTRS_n5;
  public static final int[] ATTRS_o1;
  public static final int[] ATTRS_o2;
  public static final int[] ATTRS_o4;
  public static final int[] ATTRS_o5;
  public static final int[] ATTRS_p0;
  public static final int[] ATTRS_p2;
  public static final int[] ATTRS_p4;
  public static final int[] ATTRS_p5;
  public static final int[] ATTRS_q2;
  public static final int[] ATTRS_q4;
  public static final int[] ATTRS_q5;
  public static final int[] ATTRS_r1;
  public static final int[] ATTRS_r2;
  public static final int[] ATTRS_r4;
  public static final int[] ATTRS_r5;
  public static final int[] ATTRS_s2;
  public static final int[] ATTRS_s4;
  public static final int[] ATTRS_s5;
  public static final int[] ATTRS_t;
  public static final int[] ATTRS_t2;
  public static final int[] ATTRS_t4;
  public static final int[] ATTRS_t5;
  public static final int[] ATTRS_u;
  public static final int[] ATTRS_u2;
  public static final int[] ATTRS_u4;
  public static final int[] ATTRS_u5;
  public static final int[] ATTRS_v1;
  public static final int[] ATTRS_v2;
  public static final int[] ATTRS_v4;
  public static final int[] ATTRS_w1;
  public static final int[] ATTRS_w2;
  public static final int[] ATTRS_w4;
  public static final int[] ATTRS_x1;
  public static final int[] ATTRS_x2;
  public static final int[] ATTRS_x3;
  public static final int[] ATTRS_y;
  public static final int[] ATTRS_y1;
  public static final int[] ATTRS_y2;
  public static final int[] ATTRS_y4;
  public static final int[] ATTRS_z;
  public static final int[] ATTRS_z1;
  public static final int[] ATTRS_z2;
  public static final int[] ATTRS_z4;
  /**
   * No INDEX_ constant is tied in code to any particular array, so the caller must choose the
   * array, and a value is only usable against an array longer than it. For example, 10 needs at
   * least 11 entries: ATTRS_a, with 29, allows it, but ATTRS_g, with 8, would throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int INDEX_A0 = 10;
  public static final int INDEX_A3 = 2;
  public static final int INDEX_A5 = 5;
  /**
   * Constants whose names end in 6 range from 0 (INDEX_X6) up to 64 (INDEX_V6). A position of 64
   * needs an array of at least 65 entries; ATTRS_K5 has exactly 65, so 64 is its last valid
   * position, and only the very large arrays such as ATTRS_C, ATTRS_z1, ATTRS_A1, ATTRS_C1 and
   * ATTRS_w2 have more.
   */
  public static final int INDEX_A6 = 41;
  public static final int INDEX_B0 = 11;
  public static final int INDEX_B3 = 3;
  public static final int INDEX_B5 = 6;
  public static final int INDEX_B6 = 42;
  public static final int INDEX_C0 = 12;
  public static final int INDEX_C3 = 4;
  public static final int INDEX_C5 = 7;
  public static final int INDEX_C6 = 43;

  /**
   * Because these are static final ints initialized with constant expressions, javac copies their
   * values into the code that reads them. After changing a value here, every class that reads it
   * must be recompiled, or it keeps the old number.
   */
  public static final int INDEX_D0 = 13;
  public static final int INDEX_D3 = 5;
  public static final int INDEX_D4 = 0;
  public static final int INDEX_D5 = 8;
  public static final int INDEX_D6 = 44;
  /**
   * Zero is a valid position in every array of this class except ATTRS_d, which is empty. Reading
   * this or any other INDEX_ constant does not by itself initialize the class, since constant
   * variables are resolved without running the static block.
   */
  public static final int INDEX_E = 0;
  public static final int INDEX_E0 = 14;
  public static final int INDEX_E2 = 0;
  public static final int INDEX_E3 = 6;
  public static final int INDEX_E5 = 9;

  public static final int INDEX_E6 = 45;
  public static final int INDEX_F = 1;
  public static final int INDEX_F0 = 15;
  public static final int INDEX_F3 = 10;
  /**
   * Holds the same number as INDEX_F3, and many other pairs here also share a value. Each is a
   * separate constant, so changing one leaves the other as it is.
   */
  public static final int INDEX_F5 = 10;
  public static final int INDEX_F6 = 46;
  public static final int INDEX_G = 2;
  public static final int INDEX_G0 = 16;
  public static final int INDEX_G2 = 0;
  public static final int INDEX_G3 = 11;
  public static final int INDEX_G4 = 0;
  public static final int INDEX_G5 = 12;
  public static final int INDEX_G6 = 47;
  public static final int INDEX_H = 3;
  public static final int INDEX_H0 = 17;
  public static final int INDEX_H2 = 1;
  public static final int INDEX_H4 = 1;
  public static final int INDEX_H5 = 14;

  public static final int INDEX_H6 = 48;
  public static final int INDEX_I = 4;
  public static final int INDEX_I0 = 18;
  public static final int INDEX_I2 = 2;
  public static final int INDEX_I3 = 0;
  public static final int INDEX_I4 = 2;
  public static final int INDEX_I6 = 49;
  public static final int INDEX_J = 5;
  public static final int INDEX_J0 = 19;
  public static final int INDEX_J2 = 3;
  public static final int INDEX_J3 = 1;
  public static final int INDEX_J4 = 3;
  public static final int INDEX_J5 = 0;
  public static final int INDEX_J6 = 50;
  public static final int INDEX_K = 6;
  public static final int INDEX_K0 = 20;
  /**
   * Several constants (INDEX_D4, INDEX_G2, INDEX_I3, INDEX_K1 and others) equal 0, which also fits
   * the single-entry arrays such as ATTRS_b, ATTRS_m0 or ATTRS_H1, where 0 is the only position
   * that does not throw.
   */
  public static final int INDEX_K1 = 0;
  public static final int INDEX_K2 = 4;
  public static final int INDEX_K4 = 4;

  public static final int INDEX_K6 = 51;

  public static final int INDEX_L = 7;
  public static final int INDEX_L0 = 21;
  public static final int INDEX_L1 = 1;
  public static final int INDEX_L2 = 5;
  public static final int INDEX_L4 = 5;
  public static final int INDEX_L5 = 0;
  public static final int INDEX_L6 = 52;
  public static final int INDEX_M = 8;
  public static final int INDEX_M0 = 22;
  public static final int INDEX_M2 = 6;
  public static final int INDEX_M3 = 0;
  public static final int INDEX_M4 = 6;
  public static final int INDEX_M5 = 1;
  public static final int INDEX_M6 = 53;
  public static final int INDEX_N = 9;
  public static final int INDEX_N0 = 23;
  public static final int INDEX_N1 = 0;
  public static final int INDEX_N2 = 7;
  public static final int INDEX_N3 = 1;
  public static final int INDEX_N4 = 7;
  public static final int INDEX_N5 = 2;
  public static final int INDEX_N6 = 54;
  public static final int INDEX_O = 10;
  public static final int INDEX_O0 = 24;
  public static final int INDEX_O1 = 1;
  public static final int INDEX_O2 = 8;
  public static final int INDEX_O4 = 8;

  public static final int INDEX_O5 = 3;
  /**
   * Jumps from 54 in INDEX_N6 to 57 here, and each later constant in this group up to INDEX_V6
   * rises by one, giving 58, 59 and so on to 64.
   */
  public static final int INDEX_O6 = 57;
  public static final int INDEX_P = 11;
  public static final int INDEX_P0 = 25;
  public static final int INDEX_P1 = 2;
  public static final int INDEX_P2 = 9;
  public static final int INDEX_P3 = 0;
  public static final int INDEX_P4 = 9;
  public static final int INDEX_P5 = 4;
  public static final int INDEX_P6 = 58;

  public static final int INDEX_Q0 = 26;
  public static final int INDEX_Q1 = 3;
  public static final int INDEX_Q2 = 10;
  public static final int INDEX_Q3 = 1;
  public static final int INDEX_Q5 = 5;
  public static final int INDEX_Q6 = 59;
  public static final int INDEX_R0 = 27;
  public static final int INDEX_R1 = 4;
  public static final int INDEX_R2 = 11;
  public static final int INDEX_R4 = 0;
  public static final int INDEX_R5 = 6;
  public static final int INDEX_R6 = 60;
  public static final int INDEX_S0 = 28;
  public static final int INDEX_S1 = 5;
  public static final int INDEX_S2 = 12;
  public static final int INDEX_S3 = 0;
  public static final int INDEX_S4 = 1;
  public static final int INDEX_S5 = 7;
  public static final int INDEX_S6 = 61;
  public static final int INDEX_T0 = 29;
  public static final int INDEX_T1 = 6;
  public static final int INDEX_T2 = 13;
  public static final int INDEX_T3 = 1;
  public static final int INDEX_T4 = 2;
  public static final int INDEX_T5 = 8;
  public static final int INDEX_T6 = 62;
  public static final int INDEX_U = 0;
  public static final int INDEX_U0 = 30;
  public static final int INDEX_U1 = 7;
  public static final int INDEX_U2 = 14;
  public static final int INDEX_U3 = 2;
  public static final int INDEX_U4 = 3;
  public static final int INDEX_U5 = 9;
  public static final int INDEX_U6 = 63;
  public static final int INDEX_V = 1;
  public static final int INDEX_V0 = 31;
  public static final int INDEX_V1 = 8;
  public static final int INDEX_V2 = 15;
  public static final int INDEX_V4 = 4;
  public static final int INDEX_V5 = 10;
  public static final int INDEX_V6 = 64;
  public static final int INDEX_W = 2;
  public static final int INDEX_W0 = 32;
  public static final int INDEX_W1 = 9;
  public static final int INDEX_W2 = 16;
  public static final int INDEX_W3 = 0;
  public static final int INDEX_W4 = 5;
  public static final int INDEX_W5 = 11;
  public static final int INDEX_X = 3;
  public static final int INDEX_X0 = 33;
  public static final int INDEX_X1 = 10;
  public static final int INDEX_X2 = 19;
  public static final int INDEX_X3 = 1;
  public static final int INDEX_X4 = 6;
  public static final int INDEX_X5 = 12;
  /**
   * Restarts at 0 for the constants ending in 6, followed by 1 and 2 for INDEX_Y6 and INDEX_Z6,
   * while the lowercase ones ending in 6 begin at 15 with INDEX_a6.
   */
  public static final int INDEX_X6 = 0;
  public static final int INDEX_Y = 4;
  public static final int INDEX_Y0 = 34;
  public static final int INDEX_Y1 = 11;
  public static final int INDEX_Y2 = 20;
  public static final int INDEX_Y3 = 2;
  public static final int INDEX_Y4 = 9;
  public static final int INDEX_Y5 = 13;
  public static final int INDEX_Y6 = 1;
  public static final int INDEX_Z = 5;
  public static final int INDEX_Z0 = 35;
  public static final int INDEX_Z1 = 12;
  public static final int INDEX_Z4 = 10;
  public static final int INDEX_Z5 = 14;
  public static final int INDEX_Z6 = 2;
  public static final int INDEX_a0 = 6;
  public static final int INDEX_a1 = 36;
  public static final int INDEX_a2 = 15;
  public static final int INDEX_a3 = 0;
  public static final int INDEX_a6 = 15;
  public static final int INDEX_b0 = 7;
  public static final int INDEX_b1 = 37;
  public static final int INDEX_b2 = 16;
  public static final int INDEX_b3 = 1;
  public static final int INDEX_b4 = 0;
  public static final int INDEX_b6 = 16;
  public static final int INDEX_c0 = 8;
  public static final int INDEX_c1 = 39;
  public static final int INDEX_c3 = 2;
  public static final int INDEX_c4 = 1;
  public static final int INDEX_c6 = 17;
  public static final int INDEX_d0 = 9;
  public static final int INDEX_d1 = 40;
  public static final int INDEX_d2 = 0;
  public static final int INDEX_d4 = 2;
  public static final int INDEX_d5 = 0;
  public static final int INDEX_d6 = 18;
  public static final int INDEX_e0 = 10;
  public static final int INDEX_e1 = 41;
  public static final int INDEX_e3 = 1;
  public static final int INDEX_e5 = 1;
  public static final int INDEX_e6 = 19;
  public static final int INDEX_f0 = 11;
  public static final int INDEX_f2 = 0;
  public static final int INDEX_f3 = 2;
  public static final int INDEX_f5 = 2;
  public static final int INDEX_f6 = 20;
  public static final int INDEX_g0 = 12;
  public static final int INDEX_g1 = 0;
  public static final int INDEX_g2 = 1;
  public static final int INDEX_g3 = 3;
  public static final int INDEX_g5 = 3;
  public static final int INDEX_g6 = 21;
  public static final int INDEX_h0 = 13;
  public static final int INDEX_h1 = 1;
  public static final int INDEX_h3 = 4;
  public static final int INDEX_h5 = 4;
  public static final int INDEX_h6 = 22;
  public static final int INDEX_i0 = 14;
  public static final int INDEX_i1 = 2;
  public static final int INDEX_i3 = 6;
  public static final int INDEX_i5 = 5;
  public static final int INDEX_i6 = 23;
  public static final int INDEX_j0 = 15;
  public static final int INDEX_j1 = 3;
  public static final int INDEX_j3 = 7;
  public static final int INDEX_j5 = 6;
  public static final int INDEX_j6 = 24;
  public static final int INDEX_k0 = 16;
  public static final int INDEX_k1 = 4;
  public static final int INDEX_k2 = 0;
  public static final int INDEX_k3 = 8;
  public static final int INDEX_k5 = 7;
  public static final int INDEX_k6 = 25;
  /**
   * A position counts from the start of whatever array it is used with, and the same id can sit at
   * different positions in different arrays. For example, 2130969334 is position 13 in ATTRS_a but
   * position 3 in ATTRS_e, so an index only means something against the array it was worked out
   * for.
   */
  public static final int INDEX_l = 0;
  public static final int INDEX_l0 = 17;
  public static final int INDEX_l1 = 5;
  public static final int INDEX_l2 = 1;
  public static final int INDEX_l3 = 9;
  public static final int INDEX_l6 = 26;
  public static final int INDEX_m = 1;
  public static final int INDEX_m1 = 6;
  public static final int INDEX_m2 = 2;
  public static final int INDEX_m6 = 27;
  public static final int INDEX_n = 2;
  public static final int INDEX_n3 = 0;
  public static final int INDEX_n6 = 28;
  public static final int INDEX_o = 3;
  public static final int INDEX_o0 = 3;
  public static final int INDEX_o3 = 1;
  public static final int INDEX_o6 = 29;
  public static final int INDEX_p = 4;
  public static final int INDEX_p1 = 0;
  public static final int INDEX_p3 = 2;
  public static final int INDEX_p6 = 30;
  public static final int INDEX_q = 5;
  public static final int INDEX_q0 = 0;
  public static final int INDEX_q1 = 1;
  public static final int INDEX_q3 = 3;
  public static final int INDEX_q6 = 31;
  public static final int INDEX_r = 6;
  public static final int INDEX_r0 = 1;
  public static final int INDEX_r3 = 4;
  public static final int INDEX_r6 = 32;
  public static final int INDEX_s = 7;
  public static final int INDEX_s0 = 2;
  public static final int INDEX_s1 = 0;
  public static final int INDEX_s3 = 5;
  public static final int INDEX_s6 = 33;
  public static final int INDEX_t0 = 3;
  public static final int INDEX_t1 = 1;
  public static final int INDEX_t3 = 6;
  public static final int INDEX_t6 = 34;
  public static final int INDEX_u0 = 4;
  public static final int INDEX_u1 = 2;
  public static final int INDEX_u3 = 7;
  public static final int INDEX_u6 = 35;
  public static final int INDEX_v = 0;
  public static final int INDEX_v0 = 5;
  public static final int INDEX_v3 = 8;
  public static final int INDEX_v5 = 0;
  public static final int INDEX_v6 = 36;
  public static final int INDEX_w = 1;
  public static final int INDEX_w0 = 6;
  public static final int INDEX_w3 = 9;
  public static final int INDEX_w5 = 1;
  public static final int INDEX_w6 = 37;
  public static final int INDEX_x = 2;
  public static final int INDEX_x0 = 7;
  public static final int INDEX_x4 = 0;
  public static final int INDEX_x5 = 2;
  public static final int INDEX_x6 = 38;
  public static final int INDEX_y0 = 8;
  public static final int INDEX_y3 = 0;
  public static final int INDEX_y5 = 3;
  public static final int INDEX_y6 = 39;
  public static final int INDEX_z0 = 9;
  public static final int INDEX_z3 = 1;
  public static final int INDEX_z5 = 4;
  public static final int INDEX_z6 = 40;

  /**
   * Runs once, when the class is initialized, for example on the first read of any ATTRS_ field.
   * The JVM holds other threads that touch the class until this block has finished, so every
   * reader sees fully built arrays. No array here refers to another, so the order of the
   * assignments does not affect their contents.
   */
  static
  {
    // Twenty-nine ids, positions 0 to 28. The six consecutive ids 2130968906 to 2130968911 sit at
    // positions 3 to 8 here and also appear together in ATTRS_a7, and 2130969537, 2130969755,
    // 2130969941 and 2130970082 appear in both arrays as well.
    ATTRS_a = new int[] { 2130968661, 2130968669, 2130968670, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968952, 2130968985, 2130968986, 2130969020, 2130969334, 2130969341, 2130969347, 2130969348, 2130969352, 2130969373, 2130969409, 2130969537, 2130969657, 2130969755, 2130969780, 2130969781, 2130969941, 2130969945, 2130970082, 2130970095 };
    // A single entry, so 0 is its only valid position, and length is 1 for any loop over it.
    ATTRS_b = new int[] { 16842931 };
    ATTRS_c = new int[] { 16843071 };
    // Length 0: any index, including 0, throws ArrayIndexOutOfBoundsException, and a loop over it
    // runs no iterations. It is still a non-null array, so code that reads its length works
    // without a null check.
    ATTRS_d = new int[0];
    // Six ids, five of which also appear in ATTRS_a; only 2130968828 does not. The shared ones
    // keep their order but not their positions: 2130969334 is position 3 here and 13 in ATTRS_a,
    // which shows why an index worked out for one array cannot be reused on the other.
    ATTRS_e = new int[] { 2130968661, 2130968669, 2130968828, 2130969334, 2130969945, 2130970095 };
    ATTRS_f = new int[] { 2130969048, 2130969380 };
    // Eight ids, positions 0 to 7, starting with 16842994, an id that also appears in ATTRS_s5 and
    // ATTRS_i7.
    ATTRS_g = new int[] { 16842994, 2130968724, 2130968725, 2130969525, 2130969526, 2130969652, 2130969885, 2130969887 };
    // The same six ids in the same order as ATTRS_n5, assigned as a separate array, so the two can
    // be changed independently but compare unequal with ==.
    ATTRS_h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    ATTRS_i = new int[] { 16842960, 16843161 };
    // Its first id, 16843161, is also the last entry of ATTRS_i and the only entry of ATTRS_o5, so
    // it is position 0 here and in ATTRS_o5 but position 1 in ATTRS_i.
    ATTRS_j = new int[] { 16843161, 16843849, 16843850, 16843851 };
    // Eight ids, with 2130969020 at position 3. That id is also the single entry of ATTRS_H1 and
    // appears in ATTRS_a, ATTRS_R, ATTRS_M1, ATTRS_I1, ATTRS_F2, ATTRS_o4, ATTRS_q4 and ATTRS_c5,
    // each time at a position set by that array's own order.
    ATTRS_k = new int[] { 16842964, 16843919, 16844096, 2130969020, 2130969049, 2130969515, 2130969516, 2130969929 };

    // Four ids, positions 0 to 3, a size matched here by ATTRS_y and ATTRS_z, among others.
    ATTRS_t = new int[] { 2130969923, 2130969924, 2130969926, 2130969927 };
    ATTRS_u = new int[] { 2130969511, 2130969512, 2130969513 };
    ATTRS_y = new int[] { 16843033, 2130969911, 2130970080, 2130970081 };
    ATTRS_z = new int[] { 16843074, 2130970076, 2130970077, 2130970078 };
    ATTRS_A = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    // Twenty-two ids. Its last four, 2130969117, 2130969126, 2130969996 and 2130970051, are also
    // the last four of ATTRS_u5, where they sit at positions 12 to 15 rather than 18 to 21 as
    // here.
    ATTRS_B = new int[] { 16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968999, 2130969000, 2130969001, 2130969002, 2130969004, 2130969005, 2130969006, 2130969007, 2130969024, 2130969085, 2130969117, 2130969126, 2130969436, 2130969518, 2130969996, 2130970051 };
    // Well over a hundred ids, one of the largest arrays in the class, so every INDEX_ value in
    // this class, the highest being 64, falls within its bounds.
    ATTRS_C = new int[] { 16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968616, 2130968622, 2130968623, 2130968624, 2130968625, 2130968648, 2130968699, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968727, 2130968728, 2130968772, 2130968781, 2130968841, 2130968842, 2130968843, 2130968845, 2130968846, 2130968847, 2130968848, 2130968866, 2130968868, 2130968879, 2130968922, 2130968976, 2130968981, 2130968982, 2130968988, 2130968993, 2130969011, 2130969012, 2130969016, 2130969017, 2130969019, 2130969347, 2130969366, 2130969521, 2130969522, 2130969523, 2130969524, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969721, 2130969722, 2130969723, 2130969754, 2130969756, 2130969791, 2130969793, 2130969794, 2130969795, 2130969851, 2130969861, 2130969863, 2130969864, 2130969899, 2130969900, 2130969959, 2130970019, 2130970021, 2130970022, 2130970023, 2130970025, 2130970026, 2130970027, 2130970028, 2130970039, 2130970040, 2130970098, 2130970099, 2130970101, 2130970102, 2130970169, 2130970184, 2130970185, 2130970186, 2130970187, 2130970188, 2130970189, 2130970190, 2130970191, 2130970192, 2130970193 };
    ATTRS_D = new int[] { 2130968662, 2130968674, 2130968675, 2130968677, 2130968678, 2130968679, 2130969349, 2130969350, 2130969600, 2130969694, 2130970166, 2130970167 };
    ATTRS_Q = new int[] { 16843065, 2130969339, 2130969375, 2130969613, 2130969877, 2130969879, 2130970110, 2130970113, 2130970115 };
    // Twelve ids, beginning with 2130968671, which is position 0 here but position 3 in ATTRS_T,
    // because ATTRS_T puts three smaller ids before it.
    ATTRS_R = new int[] { 2130968671, 2130969020, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969342, 2130969656, 2130969714, 2130969716, 2130969717 };
    ATTRS_S = new int[] { 16843072, 2130969403 };
    // Nineteen ids, positions 0 to 18. Its entries at positions 13 to 16 are exactly the four ids
    // of ATTRS_q2, and its last two, 2130969870 and 2130969873, make up all of ATTRS_O3.
    ATTRS_T = new int[] { 16843039, 16843040, 16843840, 2130968671, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694, 2130969325, 2130969714, 2130969716, 2130969717, 2130969720, 2130969870, 2130969873 };
    ATTRS_m0 = new int[] { 2130968630 };
    // Thirteen ids. Its last five, 2130968912, 2130968913, 2130968915, 2130968916 and 2130968918,
    // also appear in ATTRS_Q4, which holds the full consecutive range from 2130968912 to
    // 2130968918.
    ATTRS_n0 = new int[] { 16843071, 16843072, 2130968749, 2130968750, 2130968751, 2130968753, 2130968754, 2130968755, 2130968912, 2130968913, 2130968915, 2130968916, 2130968918 };
    // Forty-two ids, positions 0 to 41, starting with seven ids below 2130000000 and then
    // continuing with larger ones.
    ATTRS_p0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968775, 2130968776, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968797, 2130968798, 2130968799, 2130968801, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130969036, 2130969340, 2130969353, 2130969358, 2130969815, 2130969870, 2130969873, 2130969881, 2130970041, 2130970057 };
    ATTRS_f1 = new int[] { 2130968774, 2130968793, 2130968794, 2130968795, 2130969865, 2130969888, 2130969890 };
    ATTRS_n1 = new int[] { 2130969376, 2130969378, 2130969379 };
    ATTRS_o1 = new int[] { 2130968817, 2130968820 };
    ATTRS_r1 = new int[] { 2130968818, 2130969588, 2130969866 };
    ATTRS_v1 = new int[] { 2130968832, 2130968833, 2130968834, 2130968920, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969065, 2130969128, 2130969603, 2130969844, 2130969846, 2130969930, 2130970082, 2130970084, 2130970085, 2130970092, 2130970097 };
    ATTRS_w1 = new int[] { 2130969449, 2130969450 };
    ATTRS_x1 = new int[] { 16843173, 16843551, 16844359, 2130968631, 2130969432 };
    ATTRS_y1 = new int[] { 16843015, 2130968722, 2130968729, 2130968730 };
    // A large array that shares most of its ids with ATTRS_C1 but not their positions. ATTRS_C1
    // inserts 16843189 and 16843190 after 16843072, so 16843551 is position 13 here and 15 there,
    // and ATTRS_C1 also lacks 2130969469 and 2130969492, which this array holds.
    ATTRS_z1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968636, 2130968637, 2130968681, 2130968682, 2130968683, 2130968767, 2130968901, 2130968902, 2130968998, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969328, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969509, 2130969514, 2130969646, 2130969647, 2130969731, 2130969740, 2130969748, 2130969785, 2130969786, 2130969787, 2130970120, 2130970122, 2130970124, 2130970174 };
    // Another large array that opens with 16842948, like ATTRS_z1, ATTRS_C1, ATTRS_w2 and
    // ATTRS_A4; the single-entry ATTRS_h7 holds that same id.
    ATTRS_A1 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968681, 2130968682, 2130968683, 2130968767, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968898, 2130968901, 2130968902, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969328, 2130969443, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969509, 2130969510, 2130969514 };
    ATTRS_B1 = new int[] { 2130968904, 2130969747 };
    // Differs from ATTRS_z1 in the ids described there, so an index taken from one of the two is
    // off by up to two positions in the other.
    ATTRS_C1 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968636, 2130968637, 2130968681, 2130968682, 2130968683, 2130968767, 2130968897, 2130968901, 2130968902, 2130968974, 2130968998, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969328, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969493, 2130969494, 2130969495, 2130969496, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969509, 2130969514, 2130969646, 2130969647, 2130969731, 2130969740, 2130969748, 2130969787, 2130970122, 2130970124 };
    ATTRS_D1 = new int[] { 2130969431, 2130969928 };
    ATTRS_E1 = new int[] { 16842931, 2130969446, 2130969447, 2130969448, 2130969497, 2130969507, 2130969508 };
    ATTRS_F1 = new int[] { 2130968646, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968953, 2130968954, 2130968955, 2130969610 };
    ATTRS_G1 = new int[] { 2130968643, 2130968644, 2130968680, 2130968840, 2130969003, 2130969324, 2130969898, 2130970064 };
    // A single entry, 2130969020, the id that appears in the most arrays here; its only valid
    // position is 0.
    ATTRS_H1 = new int[] { 2130969020 };
    ATTRS_I1 = new int[] { 2130968831, 2130969020, 2130969059, 2130969340, 2130969881, 2130969886 };
    ATTRS_J1 = new int[] { 2130968684, 2130968685 };
    ATTRS_M1 = new int[] { 16842766, 2130968671, 2130968672, 2130968698, 2130969020, 2130969036, 2130969071, 2130969072, 2130969340, 2130969351, 2130969602, 2130969774, 2130969815, 2130969870, 2130969873, 2130969881, 2130970158 };
    // Its only id, 2130968684, is also the first entry of ATTRS_J1, which adds 2130968685 at
    // position 1.
    ATTRS_c2 = new int[] { 2130968684 };
    ATTRS_e2 = new int[] { 2130969420, 2130969519 };
    ATTRS_h2 = new int[] { 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124 };
    ATTRS_i2 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969116, 2130969125, 2130969126, 2130969127, 2130970130 };
    ATTRS_j2 = new int[] { 16843017, 16843264, 2130969129 };
    ATTRS_n2 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    ATTRS_o2 = new int[] { 16843173, 16844052 };
    ATTRS_p2 = new int[] { 2130968633, 2130968695, 2130968716, 2130968921, 2130968943, 2130969367, 2130969368, 2130969369, 2130969370, 2130969711, 2130969817, 2130969823, 2130969834, 2130970176 };
    ATTRS_q2 = new int[] { 2130969714, 2130969716, 2130969717, 2130969720 };
    ATTRS_r2 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968945, 2130969131, 2130969646, 2130969648, 2130970120, 2130970122, 2130970124 };
    // Twenty-one ids, the first sixteen identical and in the same order as those of ATTRS_u2. The
    // two arrays differ only at the end: this one ends with 2130970178 to 2130970182, and ATTRS_u2
    // ends with 2130970177 to 2130970181.
    ATTRS_s2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968945, 2130969131, 2130969646, 2130969648, 2130970122, 2130970124, 2130970178, 2130970179, 2130970180, 2130970181, 2130970182 };
    ATTRS_t2 = new int[] { 2130968945, 2130968998, 2130969131, 2130969429, 2130969648, 2130969731, 2130969734, 2130969735, 2130969736, 2130969737, 2130969891, 2130970122 };
    // Because 2130970177 comes in at position 16, each shared tail id sits one place later here
    // than in ATTRS_s2. For example, 2130970178 is position 17 here and 16 there.
    ATTRS_u2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968945, 2130969131, 2130969646, 2130969648, 2130970122, 2130970124, 2130970177, 2130970178, 2130970179, 2130970180, 2130970181 };
    ATTRS_v2 = new int[] { 2130969131, 2130969648, 2130969649, 2130969650, 2130969696, 2130969698, 2130969699, 2130970126, 2130970127, 2130970128, 2130970171, 2130970172, 2130970173 };
    // Seventy-six ids, so positions 0 to 75 are valid. It is one of the arrays large enough for
    // the highest INDEX_ value, 64.
    ATTRS_w2 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968681, 2130968682, 2130968683, 2130968767, 2130968901, 2130968902, 2130969328, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969509, 2130969514, 2130969601, 2130969606, 2130969612, 2130969616 };
    ATTRS_x2 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968986, 2130968991, 2130969607, 2130969880 };
    ATTRS_y2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    ATTRS_z2 = new int[] { 2130969372, 2130969377 };
    ATTRS_A2 = new int[] { 16843436, 16843437 };
    ATTRS_B2 = new int[] { 2130968664, 2130968665, 2130968666, 2130968667 };
    ATTRS_C2 = new int[] { 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565 };
    // A single entry, 16843296, which is also position 2 in ATTRS_E4.
    ATTRS_D2 = new int[] { 16843296 };
    ATTRS_F2 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968671, 2130968672, 2130968929, 2130969020, 2130969352, 2130969354, 2130969355, 2130969356, 2130969359, 2130969360, 2130969815, 2130969870, 2130969873, 2130969931, 2130969932 };
    ATTRS_Z2 = new int[] { 2130968773, 2130969865, 2130969890 };
    ATTRS_d3 = new int[] { 16843277, 2130968958, 2130968959, 2130968960, 2130968961, 2130969663, 2130969792, 2130970194, 2130970195, 2130970196 };
    ATTRS_m3 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969401, 2130969413, 2130969414, 2130969421, 2130969422, 2130969426 };
    ATTRS_x3 = new int[] { 16843237, 2130968752, 2130968775, 2130968777, 2130968778, 2130968779, 2130969815, 2130969870, 2130969873, 2130969925, 2130969931, 2130969932 };
    // The same two ids as ATTRS_L3, built as a separate array; the second, 2130970159, is also the
    // only entry of ATTRS_r5.
    ATTRS_H3 = new int[] { 2130968729, 2130970159 };
    ATTRS_K3 = new int[] { 2130968987, 2130968989, 2130968990, 2130968992 };
    ATTRS_L3 = new int[] { 2130968729, 2130970159 };
    ATTRS_O3 = new int[] { 2130969870, 2130969873 };
    // Differs from ATTRS_V3 only at position 0. 16844159 and 2130969518 sit at positions 1 and 2
    // in both arrays, so an index of 1 or 2 picks the same id in either.
    ATTRS_R3 = new int[] { 16843958, 16844159, 2130969518 };
    ATTRS_V3 = new int[] { 16842804, 16844159, 2130969518 };
    ATTRS_Z3 = new int[] { 2130968819, 2130969430 };
    ATTRS_a4 = new int[] { 2130969656, 2130969942, 2130970083 };
    // Six ids, five of which also appear in ATTRS_f4; only 16843232 does not. In ATTRS_f4 the
    // shared ids are spread across different positions because other ids come between them.
    ATTRS_e4 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    // Twenty-three ids, positions 0 to 22, of which the first thirteen are below 2130000000.
    ATTRS_f4 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968632, 2130968905, 2130969359, 2130969360, 2130969695, 2130969878, 2130970104 };
    ATTRS_g4 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969772, 2130969934 };
    ATTRS_h4 = new int[] { 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622 };
    ATTRS_i4 = new int[] { 2130968636, 2130968637, 2130968998, 2130969645, 2130969647, 2130969731, 2130969785, 2130969786, 2130969787, 2130970122 };
    ATTRS_j4 = new int[] { 2130969697, 2130969700 };
    ATTRS_k4 = new int[] { 2130968640, 2130968944, 2130969443, 2130969623, 2130969646, 2130969882 };
    ATTRS_l4 = new int[] { 2130968962, 2130969444 };
    ATTRS_m4 = new int[] { 2130969993, 2130969994, 2130969995 };
    ATTRS_n4 = new int[] { 16843093, 16843097, 16843173, 2130969559, 2130969870 };
    ATTRS_o4 = new int[] { 2130968671, 2130969020, 2130969399, 2130969400, 2130969405, 2130969406, 2130969410, 2130969411, 2130969412, 2130969424, 2130969425, 2130969426, 2130969435, 2130969608 };
    ATTRS_p4 = new int[] { 2130969333, 2130969408, 2130969609 };
    // Thirty-four ids, positions 0 to 33, starting with 16842931, the same id that makes up all of
    // ATTRS_b.
    ATTRS_q4 = new int[] { 16842931, 16842964, 16842973, 16843039, 2130968701, 2130968989, 2130968990, 2130969009, 2130969020, 2130969333, 2130969400, 2130969402, 2130969404, 2130969405, 2130969406, 2130969407, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969423, 2130969426, 2130969427, 2130969608, 2130969870, 2130969873, 2130969935, 2130969936, 2130969937, 2130969938, 2130970105 };
    ATTRS_r4 = new int[] { 2130968816, 2130969991 };
    ATTRS_s4 = new int[] { 2130968647, 2130968995, 2130968996, 2130968997, 2130969517, 2130969597, 2130969605, 2130969651, 2130969661, 2130969702, 2130969816, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130970106, 2130970107, 2130970108 };
    ATTRS_t4 = new int[] { 16843126, 16843465, 2130969710 };
    ATTRS_u4 = new int[] { 2130969922 };
    ATTRS_v4 = new int[] { 16842972, 16843551, 2130969485, 2130969646, 2130970174 };
    ATTRS_w4 = new int[] { 2130969588 };
    ATTRS_y4 = new int[] { 2130969614, 2130970165 };
    ATTRS_z4 = new int[] { 2130969713, 2130969719 };
    ATTRS_A4 = new int[] { 16842948, 16842987, 16842993, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969445, 2130969814, 2130969897, 2130969912 };
    ATTRS_B4 = new int[] { 2130969392 };
    ATTRS_C4 = new int[] { 2130968691 };
    // Seventeen ids, positions 0 to 16, with 16843296, the only id of ATTRS_D2, at position 2.
    ATTRS_E4 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968821, 2130968896, 2130968967, 2130969326, 2130969361, 2130969442, 2130969788, 2130969789, 2130969848, 2130969849, 2130969939, 2130969950, 2130970175 };
    ATTRS_F4 = new int[] { 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934 };
    // Eleven ids: the seven consecutive ids from 2130968912 to 2130968918 at positions 0 to 6,
    // followed by four more.
    ATTRS_Q4 = new int[] { 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130969870, 2130969873, 2130969931, 2130969932 };
    ATTRS_a5 = new int[] { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969329, 2130969330, 2130969433, 2130969434, 2130970065, 2130970066, 2130970067, 2130970068, 2130970069, 2130970073, 2130970074, 2130970075, 2130970079, 2130970110, 2130970111, 2130970112, 2130970114 };
    ATTRS_b5 = new int[] { 2130969893, 2130969894, 2130969895 };
    ATTRS_c5 = new int[] { 16843039, 2130968613, 2130968638, 2130968668, 2130968671, 2130968672, 2130969020, 2130969598 };
    ATTRS_l5 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969755 };
    ATTRS_m5 = new int[] { 16842960, 2130968903 };
    ATTRS_n5 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    ATTRS_o5 = new int[] { 16843161 };
    ATTRS_p5 = new int[] { 2130968968 };
    ATTRS_q5 = new int[] { 16843044, 16843045, 16843074, 2130969884, 2130969905, 2130969955, 2130969956, 2130969960, 2130970070, 2130970071, 2130970072, 2130970109, 2130970116, 2130970117 };
    ATTRS_r5 = new int[] { 2130970159 };
    ATTRS_s5 = new int[] { 16842754, 16842994, 16843087 };
    // Twenty-six ids. They run consecutively from 2130969963 to 2130969984 at positions 0 to 21,
    // then skip to 2130969986, 2130969988, 2130969989 and 2130969990, so an id cannot be worked
    // out by adding a position to the first one past position 21.
    ATTRS_t5 = new int[] { 2130969963, 2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984, 2130969986, 2130969988, 2130969989, 2130969990 };
    ATTRS_u5 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969117, 2130969126, 2130969996, 2130970051 };
    ATTRS_I5 = new int[] { 2130970046 };
    // Exactly 65 ids, positions 0 to 64, which matches the highest value any INDEX_ constant here
    // holds. Adding or removing an id before a given position moves every later id by one place.
    ATTRS_K5 = new int[] { 16842766, 16842906, 16843039, 16843071, 16843088, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969050, 2130969335, 2130969336, 2130969337, 2130969338, 2130969343, 2130969344, 2130969345, 2130969346, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969744, 2130969745, 2130969746, 2130969769, 2130969770, 2130969771, 2130969870, 2130969873, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969947, 2130969948, 2130969949 };
    ATTRS_W6 = new int[] { 16842804, 2130969034, 2130969035 };
    // Thirty ids, positions 0 to 29, sharing ten of them with ATTRS_a (see the note there) but at
    // different positions, since ATTRS_a7 begins with other ids.
    ATTRS_a7 = new int[] { 16842927, 16843072, 2130968723, 2130968829, 2130968830, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130969537, 2130969538, 2130969599, 2130969608, 2130969654, 2130969655, 2130969755, 2130969941, 2130969943, 2130969944, 2130970082, 2130970086, 2130970087, 2130970088, 2130970089, 2130970090, 2130970091, 2130970093, 2130970094 };
    ATTRS_b7 = new int[] { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968671 };
    // Twelve ids, eleven of which are positions 1 to 11 of ATTRS_r2 moved down one place because
    // ATTRS_r2 opens with 16843551. For example, 16843552 is position 0 here and position 1 there.
    ATTRS_c7 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970120 };
    ATTRS_d7 = new int[] { 16842960, 2130968655, 2130968899, 2130968900, 2130969014, 2130969444, 2130969643, 2130969731, 2130969913, 2130970121, 2130970123 };
    ATTRS_e7 = new int[] { 2130968903, 2130969808, 2130969809, 2130969810, 2130969811 };
    ATTRS_f7 = new int[] { 16842752, 16842970, 2130969715, 2130969718, 2130970062 };
    ATTRS_g7 = new int[] { 16842964, 2130968671, 2130968672 };
    // A single entry, 16842948, the id that opens ATTRS_z1, ATTRS_A1, ATTRS_C1, ATTRS_w2 and
    // ATTRS_A4 and is position 1 in ATTRS_x2.
    ATTRS_h7 = new int[] { 16842948 };
    // Three ids, positions 0 to 2. It is the last assignment in the block, and once the block
    // finishes every ATTRS_ field holds a non-null array.
    ATTRS_i7 = new int[] { 16842960, 16842994, 16842995 };
  }
}
