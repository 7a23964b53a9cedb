/*
 * Empty final class with no fields or methods.
 */
package cc.calmenix.account;

public final class AccountUtils {}
