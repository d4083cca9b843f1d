package com.google.android.gms.ads.reward;

/**
 * Implementers must supply all seven methods; a is overloaded, once taking an int and once taking
 * an a.
 */
public interface c {
    void a(int errorCode);

    void a(a reward);

    void d();

    void t_();

    void u_();

    void v_();

    void w_();
}
