// Stand-in for an obfuscated class of the Google Play services library that the constructor of
// com.google.a.a.d takes and ignores; it has no members.
package com.google.android.gms.internal;

public class cu {
}
