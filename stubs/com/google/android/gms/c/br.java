// Stand-in for an obfuscated interface of the Google Play services library that
// com.google.a.a.d implements; d uses none of its members, so it has none.
package com.google.android.gms.c;

public interface br {
}
