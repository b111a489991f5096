package v.b.a.a;

import java.util.zip.Inflater;

/**
 * Inflater settings: {@link #a} nowrap, {@link #b} input buffer size, {@link #c} output buffer
 * size, {@link #d} the kept inflater and {@link #e} whether it is kept between streams.
 */
public class a_2 {
    public boolean a = false;
    public int b = 32768;
    public int c = 32768;
    public Inflater d = null;
    public boolean e = false;

    /**
     * Ends and drops the kept inflater.
     */
    public void a() {
        if (d != null) {
            d.end();
            d = null;
        }
    }
}
