/*
 * Empty model class with no fields or behavior.
 */
package com.alsaria.calls.utils.model;

public class AddressVO {
}
