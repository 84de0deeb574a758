package app.data;

public class ExtendedCarAccount extends CarRecord {
    public int sortOrder = 0;
    public float ratio = 0.0f;
    public int pageIndex = 0;
    public int pageSize = 0;

    public ExtendedCarAccount() {
    }
    /**
     * Copies every listed CarRecord field. The extra sort, ratio and paging fields keep their zero
     * defaults.
     */
    public ExtendedCarAccount(CarRecord record) {
        id = record.id;
        accountId = record.accountId;
        carType = record.carType;
        plate = record.plate;
        password = record.password;
        nickname = record.nickname;
        updateTime = record.updateTime;
        balance = record.balance;
        credit = record.credit;
        arrears = record.arrears;
        overdue = record.overdue;
        eTag = record.eTag;
        status = record.status;
        remark = record.remark;
    }
}
