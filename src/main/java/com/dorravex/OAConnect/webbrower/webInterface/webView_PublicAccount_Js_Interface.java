package com.dorravex.OAConnect.webbrower.webInterface;

public interface webView_PublicAccount_Js_Interface {
	public void jsUserinfo(String archiveId);

	public void jsPublicAccountinfo(String accountId);

	public void jsWebId();

	public void jsWebToInfoChatPublic(String customerId, String accountJid, String accountId);

	public void jsWebToRecordChatPublic(String content, String accountJid, String accountId);
}
