/*
 * Writes rows into the favorites, debit, credit, bill and payment tables, with one insert method
 * per table. Each method copies fields of a plain record object into ContentValues keyed by column
 * name. Every method takes the writable database from the inherited helper, inserts, and turns a
 * negative row id into an IOException, so callers see failure as an exception rather than as a
 * return value. insertDebitInfo is the only method that writes two rows: it adds a rating-detail
 * row keyed by the new debit id when the record carries an invoice.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class BillDatabase extends FavoriteDatabase {

	public BillDatabase(Context context) {
		super(context);
	}

	public int insertFavorite(FavoriteEntry entry) throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ONo", entry.orderNumber);
		values.put("Type", entry.type);
		values.put("Tag", entry.tag);
		values.put("Segment", entry.segment);
		values.put("Odometer", entry.odometer);
		values.put("Name", entry.name);
		// SQLiteDatabase.insert returns the new rowid, or -1 on error. The value is narrowed to
		// int, so both the negative check and the returned id rely on rowids fitting in int range.
		int id = (int) db.insert("FW_Favorite", null, values);
		if (id < 0) {
			throw new IOException("insert FW_Favorite error Id=" + id);
		}
		return id;
	}

	/**
	 * Same insert-and-check pattern as insertFavorite, writing one DebitInfo row and, when an
	 * invoice is present, a linked detail row.
	 */
	public int insertDebitInfo(TransactionRecord info) throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CarID", info.carId);
		values.put("BillID", info.billId);
		values.put("TxTime", info.txTime);
		values.put("TxNumber", info.txNumber);
		values.put("TxBatchId", info.txBatchId);
		values.put("RatingStatus", info.ratingStatus);
		values.put("RatingStatusMsg", info.ratingStatusMsg);
		values.put("BarStatus", info.barStatus);
		values.put("AccTxIdDebit", info.accTxIdDebit);
		values.put("AccTxTypeId", info.accTxTypeId);
		values.put("Amount", info.amount);
		values.put("Miles", info.miles);
		values.put("OntimeDiscount", info.ontimeDiscount);
		values.put("IsOntimeDiscount", info.isOntimeDiscount);
		values.put("Location", info.location);
		values.put("Comment", info.comment);
		int id = (int) db.insert("DebitInfo", null, values);
		if (id < 0) {
			throw new IOException("insert DebitInfo error Id=" + id);
		}
		// The detail row is only written when invoice is non-null. Its ID column reuses the debit
		// rowid, which links the two rows. id is then overwritten, so the method returns the
		// detail rowid in that case and the DebitInfo rowid otherwise.
		if (info.invoice != null) {
			values = new ContentValues();
			values.put("ID", id);
			values.put("LongDistDiscount", info.startCost);
			values.put("BasicDistDiscount", info.endCost);
			values.put("OffsetDiscount", info.tollAmount);
			values.put("RatingAmt", info.surcharge);
			values.put("PreRatingAmt", info.totalCost);
			values.put("WriteOffStatus", info.distance);
			values.put("WriteOffType", info.exitName);
			values.put("WriteOffDiscount", info.entryCount);
			values.put("WriteOffAmt", info.balanceAmount);
			values.put("RatingWording", info.station);
			values.put("IsNotOutOfAccount", info.paid);
			values.put("TotalListAmt", info.discountRate);
			values.put("RatingIdentityId", info.invoice);
			values.put("BenefitAmtWording", info.routeName);
			values.put("BenefitAmt", info.seat);
			id = (int) db.insert("DebitRatingDetail", null, values);
			if (id < 0) {
				throw new IOException("insert DebitRatingDetail error Id=" + id);
			}
		}
		// The connection is closed only after both inserts succeed. If either insert throws, this
		// line is not reached.
		db.close();
		return id;
	}

	/**
	 * Each column receives the DetailRecord field named in its put call, so changing a column's
	 * source means editing that single line. A failed insert raises IOException carrying the
	 * negative id.
	 */
	public int insertCreditInfo(DetailRecord info) throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("BillID", info.status);
		values.put("TxDate", info.address);
		values.put("ProviderName", info.phone);
		values.put("CreditWording", info.note);
		values.put("Amount", info.amount);
		values.put("AccTxIdCredit", info.lotName);
		values.put("Location", info.plate);
		values.put("Comment", info.lotId);
		int id = (int) db.insert("CreditInfo", null, values);
		if (id < 0) {
			throw new IOException("insert CreditInfo error Id=" + id);
		}
		return id;
	}

	/**
	 * Stores monthly totals and counts from DateRecord2 into BillInfo. Its column-to-field pairing
	 * is fixed by the put calls below.
	 */
	public int insertBillInfo(DateRecord2 info) throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CarID", info.month);
		values.put("TxDate", info.dateText);
		values.put("Amount", info.rate);
		values.put("CreditAmount", info.amount);
		values.put("CreditCount", info.count);
		values.put("DebitAmount", info.total);
		values.put("DebitCount", info.level);
		values.put("New", info.enabled);
		int id = (int) db.insert("BillInfo", null, values);
		if (id < 0) {
			throw new IOException("insert BillInfo error Id=" + id);
		}
		return id;
	}
	
	/**
	 * Writes one Payment row from DateRecord fields. As elsewhere, a negative rowid becomes an
	 * IOException and the rowid is returned otherwise.
	 */
	public int insertPayment(DateRecord payment) throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CarID", payment.count);
		values.put("PaymentDate", payment.name);
		values.put("PaymentAmt", payment.rating);
		values.put("PaymentAmtMsg", payment.code);
		values.put("BillNumber", payment.note);
		int id = (int) db.insert("Payment", null, values);
		if (id < 0) {
			throw new IOException("insert Payment error Id=" + id);
		}
		return id;
	}
	
}
