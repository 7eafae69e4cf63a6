/*
 * Stores algorithm parameters by name in a hash map.
 */
package com.rsa.jcm.ec;

import com.rsa.crypto.AlgInputParams;

import java.util.HashMap;
import java.util.Map;

//---------------------------------------------------------------------------
// Named algorithm parameters, held in a map.
//---------------------------------------------------------------------------

public final class AlgParamsImpl implements AlgInputParams
{
    private final Map<String, Object> values = new HashMap<String, Object> ();

    /**
     * The context is accepted but not kept.
     */
    public AlgParamsImpl (CipherContext context)
    {
    }

    @Override
    public Object get (String name)
    {
        return values.get (name);
    }

    @Override
    public void set (String name, Object value)
    {
        // Setting a name again replaces its value; because get also returns null for an absent
        // name, a value set to null cannot be told apart from one never set.
        values.put (name, value);
    }
}
