// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn.api): power-saving options (defaults only).
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
