package com.dorravex.OAConnect.Manager.bll.server;

public class ServerInfoManager {}
