// Stand-in for the Kaixin Connect SDK: base class of the request parameter holders.
package com.lanterel.connect.param;

public abstract class BaseParameter {
}
