/*
 * Stand-in for the base class of an in-house test-driver framework that can't be had here.
 * VelvaVel extends it and uses none of its members, so it is empty.
 */
package LPLCoreDriver;

public class LPLCoreDriver_2 {
}
