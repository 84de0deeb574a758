/*
 * Extends CarRecord with sort order, ratio and paging fields, all of which start at zero. The
 * copying constructor copies each CarRecord field it names one by one. A field added to CarRecord
 * keeps its default value here until it is added to that list.
 */
package app.data;

public class ExtendedCarAccount extends CarRecord {
    public int sortOrder = 0;
    public float ratio = 0.0f;
    public int pageIndex = 0;
    public int pageSize = 0;

    public ExtendedCarAccount() {
    }
    public ExtendedCarAccount(CarRecord record) {
        id = record.id;
        token = record.token;
        plate = record.plate;
        password = record.password;
        nickname = record.nickname;
        lastUpdate = record.lastUpdate;
        balance = record.balance;
        trialBalance = record.trialBalance;
        oweAmount = record.oweAmount;
        notPay = record.notPay;
        identityId = record.identityId;
        errorMessage = record.errorMessage;
        barcode = record.barcode;
        oNo = record.oNo;
        needsSync = record.needsSync;
    }
}
