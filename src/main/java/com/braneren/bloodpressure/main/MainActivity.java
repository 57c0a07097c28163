/*
 * Adds no members, so all behaviour comes from MainActivityCore.
 */
package com.braneren.bloodpressure.main;

public class MainActivity extends MainActivityCore
{
}
