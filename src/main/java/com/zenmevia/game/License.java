/*
 * Integer codes for license check states, from licensed to unknown.
 */
package com.zenmevia.game;

public class License
{ 
  public static int LICENSED = 1;
  public static int NOT_LICENSED = 2;
  public static int WAITING = 3;
  public static int ERROR = 4;
  public static int UNKWNOWN = 5;
}
