/*
 * Holds at most one root XmlElement: addRoot replaces any earlier root, and removeRoot detaches
 * and returns it, leaving null.
 */
package com.iflytek.util.data.pullxml;

public class XmlDoc
{
    private XmlElement mRoot;
    
    public XmlElement addRoot(String name)
    {
        mRoot = new XmlElement(name);
        return mRoot;
    }
    
    public XmlElement getRoot()
    {
        return mRoot;
    }
    
    public XmlElement removeRoot()
    {
        XmlElement oldRoot = mRoot;
        mRoot = null;
        return oldRoot;
    }
}
