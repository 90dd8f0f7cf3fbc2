/*
 * Composite map key pairing a string key with a language code.
 */
package ZallaTix.OurResourceString;

public class OurResourceStringKey {

    public String key;
    public String lang;


    @Override
    public boolean equals(Object o)
    {
        OurResourceStringKey srKey = (OurResourceStringKey) o;
        // Needs non-null fields; hashCode concatenates lang and key, so equal keys hash alike.
        return (key.equals(srKey.key) && lang.equals(srKey.lang));
    }

    @Override
    public int hashCode()
    {
        String tmpKey = lang + key;
        return tmpKey.hashCode();
    }
}
