/*
 * Represents one phone contact with three permission flags, built as a blank new contact, from a
 * JSON object, or by copy. The flags travel as a comma-separated "type" string of digits. The JSON
 * constructor decodes it with substring checks and getType encodes it back, so a contact that is
 * read and then written keeps the same flags. A blank contact starts with id
 * CONTACTS_ID_NEW_CONTACTS.
 */
package com.obsalin.watch2.GuangChuang.Model.Contacts;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;

public class ContactsInfo {

    public static final String CONTACTS_ID_NEW_CONTACTS = "-1";

    private String id;
    private String phone;
    private String name;
    private String shortNumber;
    private  boolean isHaveAuthorityEmergency;
    private  boolean isHaveAuthorityNormal;
    private  boolean isHaveAuthorityMonitor;

    /**
     * Defaults for a contact not yet saved: empty strings rather than nulls, and only the normal
     * permission may start on, which happens when the contacts model's hasEnoughNormalNum()
     * returns false.
     */
    public ContactsInfo() {
        this.setId(CONTACTS_ID_NEW_CONTACTS);
        this.setPhone("");
        this.setName("");
        this.setShortNumber("");
        this.setIsHaveAuthorityEmergency(false);
        if (!AppManager.getInstance().getContactsModel().hasEnoughNormalNum()) {
            this.setIsHaveAuthorityNormal(true);
        }else {
            this.setIsHaveAuthorityNormal(false);
        }
        this.setIsHaveAuthorityMonitor(false);
    }

    public ContactsInfo(JSONObject jsonObject) {
        this.setId(jsonObject.getString("id"));
        this.setPhone(jsonObject.getString("phone"));
        this.setName(jsonObject.getString("name"));
        this.setShortNumber(jsonObject.getString("short_num"));
        // Each flag is true when its digit appears anywhere in the string, so "1,3" sets emergency
        // and monitor and clears normal, and an empty string clears all three.
        String type = jsonObject.getString("type");
        this.setIsHaveAuthorityEmergency(type.contains("1"));
        this.setIsHaveAuthorityNormal(type.contains("2"));
        this.setIsHaveAuthorityMonitor(type.contains("3"));
    }

    /**
     * Copies all seven fields; every one is a String or boolean, so no state is shared with the
     * source.
     */
    public ContactsInfo(ContactsInfo contactsInfo) {
        this.setId(contactsInfo.getId());
        this.setPhone(contactsInfo.getPhone());
        this.setName(contactsInfo.getName());
        this.setShortNumber(contactsInfo.getShortNumber());
        this.setIsHaveAuthorityEmergency(contactsInfo.isHaveAuthorityEmergency());
        this.setIsHaveAuthorityNormal(contactsInfo.isHaveAuthorityNormal());
        this.setIsHaveAuthorityMonitor(contactsInfo.isHaveAuthorityMonitor());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public boolean isHaveAuthorityEmergency() {
        return isHaveAuthorityEmergency;
    }

    public void setIsHaveAuthorityEmergency(boolean isHaveAuthorityEmergency) {
        this.isHaveAuthorityEmergency = isHaveAuthorityEmergency;
    }

    public boolean isHaveAuthorityNormal() {
        return isHaveAuthorityNormal;
    }

    public void setIsHaveAuthorityNormal(boolean isHaveAuthorityNormal) {
        this.isHaveAuthorityNormal = isHaveAuthorityNormal;
    }

    public boolean isHaveAuthorityMonitor() {
        return isHaveAuthorityMonitor;
    }

    public void setIsHaveAuthorityMonitor(boolean isHaveAuthorityMonitor) {
        this.isHaveAuthorityMonitor = isHaveAuthorityMonitor;
    }

    /**
     * Rebuilds the string in the fixed order 1, 2, 3, adding a comma only after a digit has been
     * written; emergency plus monitor gives "1,3", all three give "1,2,3", and none gives "".
     */
    public String getType() {
        String type = "";
        if (this.isHaveAuthorityEmergency()) {
            type = type.concat("1");
        }
        if (this.isHaveAuthorityNormal()) {
            if (!type.equals("")) {
                type = type.concat(",");
            }
            type = type.concat("2");
        }
        if (this.isHaveAuthorityMonitor()) {
            if (!type.equals("")) {
                type = type.concat(",");
            }
            type = type.concat("3");
        }
        return type;
    }
}
