/*
 * Holds two string values, ak and sk, which can be set after construction or supplied together
 * through the two-argument constructor or the builder.
 */
package com.huawei.gtscloud.alarmsdk.entity;

public class UserKey {
  private String ak;
  private String sk;

  public static UserKeyBuilder builder() {
    return new UserKeyBuilder();
  }

  public String getAk() {
    return this.ak;
  }

  public String getSk() {
    return this.sk;
  }

  public void setAk(String ak) {
    this.ak = ak;
  }

  public void setSk(String sk) {
    this.sk = sk;
  }

  public UserKey(String ak, String sk) {
    this.ak = ak;
    this.sk = sk;
  }

  public UserKey() {
  }

  public static class UserKeyBuilder {
    private String ak;
    private String sk;

    UserKeyBuilder() {
    }

    public UserKey.UserKeyBuilder ak(String ak) {
      this.ak = ak;
      return this;
    }

    public UserKey.UserKeyBuilder sk(String sk) {
      this.sk = sk;
      return this;
    }

    /**
     * Any field not given to the builder comes through as null, because no default is applied.
     */
    public UserKey build() {
      return new UserKey(this.ak, this.sk);
    }

    /**
     * The text includes both ak and sk exactly as they are stored.
     */
    public String toString() {
      return "UserKey.UserKeyBuilder(ak=" + this.ak + ", sk=" + this.sk + ")";
    }
  }
}
