/*
 * Declares the two gender values, female and male, as enum constants.
 */
package com.ixrilix;

public enum Gender
{
	EFemale,
	EMale;
}
