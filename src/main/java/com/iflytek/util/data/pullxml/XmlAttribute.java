package com.iflytek.util.data.pullxml;

/**
 * A plain name/value pair fixed at construction; null is kept as given.
 */
public class XmlAttribute
{
    private String mName;
    private String mValue;

    public XmlAttribute(String name, String value)
    {
        this.mName = name;
        this.mValue = value;
    }

    public String getName()
    {
        return this.mName;
    }

    public String getValue()
    {
        return this.mValue;
    }
}
