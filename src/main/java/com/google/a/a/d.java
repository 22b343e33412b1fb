/*
 * Declares d, which implements br; its constructor ignores the cu it is given.
 */
package com.google.a.a;

import com.google.android.gms.c.br;
import com.google.android.gms.internal.cu;

public class d implements br {

    public d(cu source) {
        super();
    }
}
