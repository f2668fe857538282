/*
 * Relays three callbacks to the outer d it was built with. A k item goes to a static accessor of
 * d, and an e value sends empty message 3 through o. An exception is logged, then b is called.
 */
package com.igexin.a.a.b.a.a;

import com.igexin.a.a.c.a;

class g implements com.igexin.a.a.b.a.a.a.c {

    final d a_4;

    g(d outer) {
        a_4 = outer;
    }

    @Override
    public void a(k item) {
        d.access$23100(a_4, item);
    }

    @Override
    public void a(com.igexin.a.a.b.e e) {
        a_4.o.sendEmptyMessage(3);
    }

    @Override
    public void a(Exception e) {
        a.b(d.e_2 + "|w ex = " + e.toString());
        a_4.b();
    }
}
