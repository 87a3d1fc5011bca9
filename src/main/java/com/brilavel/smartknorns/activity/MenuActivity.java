/*
 * Declares MenuActivity, a plain class with no members or behavior.
 */
package com.brilavel.smartknorns.activity;

public class MenuActivity
{
}
