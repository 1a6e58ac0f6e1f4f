package web.session;

import i30.h_2;
import i30.m_2;

import p30.b_2;
import p30.f_2;

public class SessionWrapper implements b_2
{
    private f_2 session;

    /**
     * getHeaders returns the same session.d() that the constructor has already written both
     * entries into.
     */
    protected SessionWrapper(f_2 session, h_2 allowedNames)
    {
        this.session = session;
        session.d().u2(h_2.j7, h_2.K7.N());
        session.d().u2(h_2.K6, allowedNames.N());
    }

    public final m_2 getHeaders()
    {
        return session.d();
    }

    @Override
    public final i30.b_2 b()
    {
        return session.b();
    }
}
