/*
 * Pairs a member's name and number with the group name it belongs to.
 */
package com.alsaria.calls.utils.model;

public class GroupMember {
    public String memberName;
    public String memberNumber;
    public String groupName;

}
