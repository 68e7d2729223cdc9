/*
 * Pairs a member's name and number with the filter name it belongs to.
 */
package com.alsaria.calls.utils.model;

public class FilterMember {
    public String memberName;
    public String memberNumber;
    public String filterName;

}
