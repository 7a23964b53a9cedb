/*
 * Serializable type with no fields or methods of its own.
 */
package net.dorvodex.android.dorvodex.purchase.domain.model;

import java.io.Serializable;

public class DorvodexServiceType implements Serializable{
}
