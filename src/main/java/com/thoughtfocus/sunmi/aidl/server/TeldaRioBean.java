/*
 * Parcelable carrier for a transaction's amount, tips, payment type and transaction type, so it
 * can cross processes as a parcel.
 */
package com.thoughtfocus.sunmi.aidl.server;

import android.os.Parcel;
import android.os.Parcelable;

/** One card-reader transaction as the service takes it (amounts in cents) and describes it in JSON. */
public class TeldaRioBean implements Parcelable {
  private long amount;
  private long tips;
  private String paymentType;
  private String transType;

  public TeldaRioBean() {
  }

  /**
   * Reads fields in the order writeToParcel writes them (amount, tips, paymentType, transType);
   * changing only one of the two orders garbles every field after the change.
   */
  protected TeldaRioBean(Parcel in) {
    amount = in.readLong();
    tips = in.readLong();
    paymentType = in.readString();
    transType = in.readString();
  }

  /**
   * Android looks up this static CREATOR field to rebuild the object from a parcel.
   */
  public static final Creator<TeldaRioBean> CREATOR = new Creator<TeldaRioBean>() {
    @Override
    public TeldaRioBean createFromParcel(Parcel in) {
      return new TeldaRioBean(in);
    }

    @Override
    public TeldaRioBean[] newArray(int size) {
      return new TeldaRioBean[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(amount);
    dest.writeLong(tips);
    dest.writeString(paymentType);
    dest.writeString(transType);
  }

  @Override
  public int describeContents() {
    // 0 declares no file descriptors among the contents.
    return 0;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public long getTips() {
    return tips;
  }

  public void setTips(long tips) {
    this.tips = tips;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  @Override
  public String toString() {
    // amount and paymentType have setters but no getters, so only this string shows them.
    return "TeldaRioBean{amount=" + amount + ", tips=" + tips + ", paymentType=" + paymentType
        + ", transType=" + transType + "}";
  }
}
