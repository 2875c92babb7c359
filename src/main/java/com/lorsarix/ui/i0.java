package com.lorsarix.ui;
public class i0 extends androidx.fragment.app.Fragment { public static i0 r1(d1.a l) { return new i0(); } }
