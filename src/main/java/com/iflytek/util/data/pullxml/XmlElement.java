package com.iflytek.util.data.pullxml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmlElement
{
    private String mName;
    private String mValue;
    /**
     * Insertion-ordered so attributes serialize in the order added. Re-adding an existing name
     * replaces its attribute but keeps its original position.
     */
    private LinkedHashMap<String, XmlAttribute> mAttribute = new LinkedHashMap<String, XmlAttribute>();
    /**
     * Children are grouped by tag name. Groups keep first-insertion order, so children with the
     * same tag serialize together even if they were added interleaved with other tags.
     */
    private LinkedHashMap<String, List<XmlElement>> mSubElements = new LinkedHashMap<String, List<XmlElement>>();

    // Constructor
    public XmlElement(String tagName)
    {
        this.mName = tagName;
    }
    
    // get name of this element
    public String getName()
    {
        return this.mName;
    }
    
    // set text value for this element
    public void setValue(String value)
    {
        this.mValue = value;
    }
    
    // get text value
    public String getValue()
    {
        return this.mValue;
    }
    
    // add a new attribute with a name-value to this element
    public XmlAttribute addAttribute(String name, String value)
    {
        XmlAttribute attribute = new XmlAttribute(name, value);
        this.mAttribute.put(name, attribute);
        return attribute;
    }
    
    // get the attribute with the passed name
    public XmlAttribute getAttribute(String name)
    {
        return mAttribute.get(name);
    }
    
    // get all attributes for this element
    public LinkedHashMap<String, XmlAttribute> getAttributes()
    {
        // Returns the live map, so changes made through it change this element.
        return mAttribute;
    }
    
    // remove the attribute with the passed name
    public XmlAttribute removeAttribute(String name)
    {
        return mAttribute.remove(name);
    }
    
    // add a sub-element with a tag name
    public XmlElement addSubElement(String tagName)
    {
        XmlElement subElement = new XmlElement(tagName);
        List<XmlElement> elements = mSubElements.get(tagName);
        if (null == elements)
        {
            // A copy-on-write list lets a caller iterate children while children are added or
            // removed, without ConcurrentModificationException.
            elements = new CopyOnWriteArrayList<XmlElement>();
            elements.add(subElement);
        }
        else
        {
            elements.add(subElement);
        }
        mSubElements.put(tagName, elements);
        return subElement;
    }
    
    // get the sub elements with passed tag name
    public List<XmlElement> getSubElement(String tagName)
    {
        // Returns null, not an empty list, when no child has this tag.
        return mSubElements.get(tagName);
    }
    
    // get all sub elements
    public LinkedHashMap<String, List<XmlElement>> getSubElements()
    {
        return mSubElements;
    }
    
    // remove the sub elements with passed tag name
    public List<XmlElement> removeSubElement(String tagName)
    {
        return mSubElements.remove(tagName);
    }
    
    // remove the sub element
    public boolean removeSubElement(XmlElement subElement)
    {
        boolean ret_result = false;
        if (null != subElement)
        {
            List<XmlElement> tmp_elements = this.mSubElements.get(subElement.getName());
            if (null != tmp_elements && !tmp_elements.isEmpty())
            {
                // Removes from the group matching the child's name, comparing with equals. A group
                // left empty stays in the map as an empty list.
                ret_result = tmp_elements.remove(subElement);
            }
        }
        return ret_result;
    }

}
