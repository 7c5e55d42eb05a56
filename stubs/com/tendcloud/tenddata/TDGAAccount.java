// Stand-in for the TalkingData game analytics service's account: each call is recorded as one
// log line naming the account and the arguments; nothing is sent.
package com.tendcloud.tenddata;

public class TDGAAccount {

	public enum AccountType { REGISTERED }

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.record("TDGAAccount.setAccount", accountId);
		return new TDGAAccount(accountId);
	}

	private void record(String call, Object arg) {
		TalkingDataGA.record("TDGAAccount[" + accountId + "]." + call, arg);
	}

	public void setAge(int age) {
		record("setAge", age);
	}

	public void setAccountType(AccountType type) {
		record("setAccountType", type);
	}

	public void setAccountName(String name) {
		record("setAccountName", name);
	}

	public void setLevel(int level) {
		record("setLevel", level);
	}

	public void setGameServer(String server) {
		record("setGameServer", server);
	}
}
