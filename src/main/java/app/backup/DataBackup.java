/*
 * Writes a database backup file: a 512-byte header from buildHeader that is stored in the clear,
 * followed by the XML dump from writeXml, which is encrypted with AES/CBC and then
 * gzip-compressed. backup and createDefaultBackup each pick a fresh random sessionId first,
 * because buildHeader reads it and stores it both in the clear and encrypted under a key derived
 * from the password. encrypt and decrypt use the shared static cipher for header fields, while the
 * body stream gets its own Cipher on each call. writeXml emits the MyCars and FWFavorites
 * sections, with Payment elements inside each Car, which the restore handlers route on.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.BillDatabase;
import app.data.CarRecord;
import app.data.DateRecord;
import app.data.DateRecord2;
import app.data.DetailRecord;
import app.data.ExtendedStation;
import app.data.FavoriteEntry;
import app.data.LocationInfo;
import app.data.MapLocation;
import app.data.RateEntry;
import app.data.RateGroup;
import app.data.TransactionRecord;

import com.lorrinor.ezetc.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DataBackup {
	public File file;
	public Context context;
	/**
	 * One instance is shared by every DataBackup. It stays null if the provider lacks the
	 * transformation, and encrypt then returns null.
	 */
	public static Cipher cipher;
	/**
	 * Replaced at the start of every backup call. buildHeader needs it non-null because it calls
	 * getBytes on it and derives the launch-data key from it.
	 */
	public String sessionId = null;

	static {
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		}
	}

	public DataBackup(Context context, File file) {
		this.file = file;
		this.context = context;
		file.toString();
	}

    public int createDefaultBackup() {
        sessionId = UUID.randomUUID().toString();
        try {
            // An existing file is left untouched and still reported as 0, the same code as a
            // successful fresh write.
            if (file.exists()) return 0;
            FileOutputStream fos = new FileOutputStream(file);
            String password = "1234";
            // The header is written straight to the file before any wrapping stream exists, so the
            // first 512 bytes are neither compressed nor encrypted.
            byte[] hdr = buildHeader(password, "");
            fos.write(hdr);
            GZIPOutputStream gzipos = new GZIPOutputStream(fos);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            SecretKeySpec skeySpec = new SecretKeySpec(Utility.generalMD5(password), "AES");
            IvParameterSpec ivps = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);
            // Writes flow from the XML serializer to the cipher, then to gzip, then to the file,
            // so the ciphertext is what gets compressed.
            CipherOutputStream cos = new CipherOutputStream(gzipos, cipher);

            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(cos, "UTF-8");
            writeXml(serializer);
            // Closing the cipher stream first makes it flush the final padded block into gzip. Its
            // close also closes the streams beneath it, so the gzip trailer is written before the
            // file is shut.
            cos.close();
            gzipos.close();
            fos.close();
            return 0;
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            return -11;
        } catch (NoSuchPaddingException e) {
            e.getMessage();
            return -12;
        } catch (InvalidAlgorithmParameterException e) {
            e.getMessage();
            return -13;
        } catch (InvalidKeyException e) {
            e.getMessage();
            return -14;
        } catch (XmlPullParserException e) {
            e.getMessage();
            return -15;
        } catch (IOException e) {
            e.getMessage();
            return -1;
        }
    }

	/**
	 * Uses the same stream layout and result codes as createDefaultBackup, but with the caller's
	 * password and launch data. Any existing file is truncated and rewritten.
	 */
	public int backup(final String password, final String data) {
        new StringBuilder("DataBackupHandler File:").append(file).toString();
        sessionId = UUID.randomUUID().toString();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] hdr = buildHeader(password, data);
            fos.write(hdr);
            GZIPOutputStream gzipos = new GZIPOutputStream(fos);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            SecretKeySpec skeySpec = new SecretKeySpec(Utility.generalMD5(password), "AES");
            IvParameterSpec ivps = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);
            CipherOutputStream cos = new CipherOutputStream(gzipos, cipher);

            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(cos, "UTF-8");
            writeXml(serializer);
            cos.close();
            gzipos.close();
            fos.close();
            return 0;
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            return -11;
        } catch (NoSuchPaddingException e) {
            e.getMessage();
            return -12;
        } catch (InvalidAlgorithmParameterException e) {
            e.getMessage();
            return -13;
        } catch (InvalidKeyException e) {
            e.getMessage();
            return -14;
        } catch (XmlPullParserException e) {
            e.getMessage();
            return -15;
        } catch (IOException e) {
            e.getMessage();
            return -1;
        }
	}

	/**
	 * Decrypts the whole array in one doFinal, using password directly as the AES key. It returns
	 * null when the key or IV is rejected or the padding check fails, as a wrong key usually does,
	 * so callers must test for null.
	 */
	public byte[] decrypt(byte[] encrypted, byte[] password, byte[] iv) {
		byte[] rv = null;
		byte[] iv2 = new byte[16];
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(password, "AES");
			IvParameterSpec ivps = new IvParameterSpec(iv2);
			// init and doFinal must run as one step on the shared cipher, since a Cipher keeps
			// state between the two calls.
			synchronized(this) {
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
				rv = cipher.doFinal(encrypted);
			}
		} catch (IllegalBlockSizeException e) {
			e.getMessage();
		} catch (BadPaddingException e) {
			e.getMessage();
		} catch (InvalidAlgorithmParameterException e) {
			e.getMessage();
		} catch (InvalidKeyException e) {
			e.getMessage();
		}
		return rv;
	}

	/**
	 * Encrypts raw as one AES/CBC/PKCS5 message. The output is the input length rounded up to the
	 * next multiple of 16, with a whole extra block when the input is already aligned: 36 bytes
	 * become 48, and 0 bytes become 16. Any Throwable, including a null cipher, yields null.
	 */
	public final byte[] encrypt(byte[] raw, byte[] key, byte[] iv) {
		byte[] encrypted = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivps = new IvParameterSpec(new byte[16]);
			synchronized (this) {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);
				encrypted = cipher.doFinal(raw);
			}
		} catch (Throwable e) {
			return encrypted;
		}
		return encrypted;
	}

	/**
	 * ByteBuffer is big-endian, so 512 is written as 00 00 02 00. length picks the leading bytes,
	 * which means a length under 4 keeps only the high-order ones, and a length over 4 makes
	 * arraycopy throw.
	 */
	public final void putInt2(int n, byte[] array, int start, int length) {
		byte[] bytes = ByteBuffer.allocate(4).putInt(n).array();
		System.arraycopy(bytes, 0, array, start, length);
	}

	/**
	 * Header layout: text fields at 0, 16 and 32 (16 bytes each); ints at 48, 52, 56 and 60; bytes
	 * 64 to 127 left zero; session id at 128; email slot at 192; encrypted session id at 256;
	 * encrypted launch data at 384. Each string is truncated to its slot and zero-filled after it.
	 */
	public final byte[] buildHeader(String password, String launchData) {
		byte[] hdr = new byte[512];

		String vendor = "iknow99";
		String product = "ezETC";
		String version = "2.0";
		putString(vendor, hdr, 0, 16);
		putString(product, hdr, 16, 16);
		putString(version, hdr, 32, 16);

		putInt2(512, hdr, 48, 4);
		putInt2(512, hdr, 52, 4);
		byte[] encrypted = null;
		String memberId = sessionId;
		// A UUID string is 36 UTF-8 bytes, so it fills bytes 128 to 163 and leaves the rest of the
		// 64-byte slot zero.
		putString(memberId, hdr, 128, 64);
		String email = null;
		// email is null, so putString returns at once and bytes 192 to 255 stay zero.
		putString(email, hdr, 192, 64);
		byte[] password2 = Utility.generalMD5(password);
		try {
			toHex(password2);
			toHex(sessionId.getBytes("UTF-8"));
			// The 36-byte id encrypts to 48 bytes. It occupies 256 to 303, and 48 is recorded at
			// offset 56.
			encrypted = encrypt(sessionId.getBytes("UTF-8"), password2, null);
			toHex(encrypted);
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		}
		if (encrypted != null) {
			// Ciphertext over 128 bytes is cut to fit the slot, while the length field still
			// records the full size.
			if (encrypted.length > 128) {
				System.arraycopy(encrypted, 0, hdr, 256, 128);
			} else {
				System.arraycopy(encrypted, 0, hdr, 256, encrypted.length);
			}
		}
		// length of the encrypted session id
		putInt2(encrypted.length, hdr, 56, 4);
		byte[] launch = null;
		try {
			// The launch data key is derived from the session id, not the password, so it can be
			// rebuilt from the clear id at offset 128.
			byte[] sha1 = Utility.generalMD5(sessionId);
			launch = encrypt(launchData.getBytes("UTF-8"), sha1, null);
		} catch (UnsupportedEncodingException e) {

		}
		if (launch != null) {
			// Launch data of 128 UTF-8 bytes or more encrypts to at least 144 bytes, and only the
			// first 128 are kept. Empty launch data gives a single 16-byte block.
			if (launch.length > 128) {
				System.arraycopy(launch, 0, hdr, 384, 128);
			} else {
				System.arraycopy(launch, 0, hdr, 384, launch.length);
			}
		}
		// length of the encrypted launch data
		putInt2(launch.length, hdr, 60, 4);
		return hdr;
	}

	/**
	 * Emits one MyDB root holding a Car element per car, with Info, DebitRatings, BillInfos and
	 * Payments in that order, followed by the FWFavorites list. Optional text goes into child
	 * elements only when non-null.
	 */
	public final void writeXml(XmlSerializer s) throws IOException {
		s.startDocument("UTF-8", Boolean.TRUE);
		s.startTag("", "MyDB");
		s.attribute("", "Version", "2.0");

		// A fresh BillDatabase on the stored context supplies every query below.
		BillDatabase idx = new BillDatabase(context);

		s.startTag("", "MyCars");
		for (CarRecord acc : idx.getAllCars()) {
			s.startTag("", "Car");
			String plate = acc.plate;
			s.startTag("", "Info");
			s.attribute("", "Plate", acc.plate);
			s.attribute("", "Password", acc.password);
			if (acc.identityId != null) {
				s.attribute("", "IdentityId", acc.identityId);
			}
			s.attribute("", "ONo", String.valueOf(acc.oNo));

			s.attribute("", "Balance", String.valueOf(acc.balance));
			s.attribute("", "TrialBalance", String.valueOf(acc.trialBalance));
			s.attribute("", "OweAmt", String.valueOf(acc.oweAmount));
			s.attribute("", "NotPay", String.valueOf(acc.notPay));
			if (acc.nickname != null) {
				s.startTag("", "Nickname");
				s.text(acc.nickname);
				s.endTag("", "Nickname");
			}

			s.endTag("", "Info");

			s.startTag("", "DebitRatings");
			// Only debits not yet tied to a bill (BillId=0) are exported here. They are counted
			// first so the rows can be read in pages of 50.
			int carId = acc.id;
			{
				int count = 0;
				SQLiteDatabase db = idx.getReadableDatabase();
				Cursor cursor = db
						.rawQuery(
								"SELECT COUNT(Id) FROM DebitInfo WHERE BillId=0 AND CarId=?",
								new String[] { String.valueOf(carId) });
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
				db.close();

				// Page starts are 50*i while they stay below count. For count 120 that gives
				// offsets 0, 50 and 100. A count of 0 gives no page, and the DebitRatings element
				// is left empty.
				for (int i = 0; 50 * i < count; ++i) {
					int[] carId2 = new int[] { acc.id };
					int[] offset2 = new int[] { 50 * i };
					ArrayList<TransactionRecord> rtns = new ArrayList<TransactionRecord>();

					db = idx.getReadableDatabase();
					// The LEFT JOIN keeps debits that have no DebitRatingDetail row. Rows come
					// newest first, 50 per page, starting at the current offset.
					cursor = db
							.rawQuery(
									"SELECT "
											+ "DebitInfo.ID,"
											+ "CarID,"
											+ "BillID,"
											+ "TxTime,"
											+ "TxNumber,"
											+ "TxBatchId,"
											+ "RatingStatus,"
											+ "RatingStatusMsg,"
											+ "BarStatus,"
											+ "AccTxIdDebit,"
											+ "AccTxTypeId,"
											+ "Amount,"
											+ "Miles,"
											+ "OntimeDiscount,"
											+ "IsOntimeDiscount,"
											+ "Location,"
											+ "Comment,"
											+ "LongDistDiscount,"
											+ "BasicDistDiscount,"
											+ "OffsetDiscount,"
											+ "RatingAmt,"
											+ "PreRatingAmt,"
											+ "WriteOffStatus,"
											+ "WriteOffType,"
											+ "WriteOffDiscount,"
											+ "WriteOffAmt,"
											+ "RatingWording,"
											+ "IsNotOutOfAccount,"
											+ "TotalListAmt,"
											+ "RatingIdentityId,"
											+ "BenefitAmtWording,"
											+ "BenefitAmt "
											+ "FROM DebitInfo "
											+ "LEFT JOIN DebitRatingDetail ON DebitRatingDetail.ID=DebitInfo.ID "
											+ "WHERE BillId=0 AND CarId=? "
											+ "ORDER BY TxTime DESC LIMIT ? OFFSET ?",
									new String[] { String.valueOf(carId2[0]),
											String.valueOf(50),
											String.valueOf(offset2[0]) });
					// The whole page is read and the database closed before writing, because
					// writeDebitRating runs its own gantry queries for each record.
					while (cursor.moveToNext()) {
						rtns.add(idx.readRatedDebitInfo(cursor));
					}
					cursor.close();
					db.close();

					for (TransactionRecord rtn : rtns) {
						writeDebitRating(s, idx, rtn);
					}
				}
			}
			s.endTag("", "DebitRatings");

			s.startTag("", "BillInfos");
			{
				int i = 0, n = 50;
				carId = acc.id;
				int count = 0;
				count = idx.getBillCount(carId);

				// Same 50-per-page loop as above, but getBillPage receives the page index i rather
				// than a row offset.
				for (i = 0, n = 50; i * n < count; ++i) {
					int[] carId2 = new int[] { acc.id };
					int[] billId2;

					ArrayList<DateRecord2> bis = idx.getBillPage(carId2[0], i, n);
					for (DateRecord2 bi : bis) {
						// bi.year is the value passed as the bill id to getBillDetail and
						// getDebitDetails.
						billId2 = new int[] { bi.year };
						String amt = bi.dateText;
						s.startTag("", "BillInfo");
						s.attribute("", "TxDate", bi.dateText);
						s.attribute("", "Amount", String.valueOf(bi.rate));
						s.attribute("", "CreditAmount", String.valueOf(bi.amount));
						s.attribute("", "CreditCount", String.valueOf(bi.count));
						s.attribute("", "DebitAmount", String.valueOf(bi.total));
						s.attribute("", "DebitCount", String.valueOf(bi.level));

						{
							ExtendedStation details = idx.getBillDetail(billId2[0]);
							// When getBillDetail finds nothing, the BillInfo carries only its
							// attributes, with no DebitDetail or CreditInfo children.
							if (details != null) {
								ArrayList<LocationInfo> diss = idx.getDebitDetails(billId2[0]);
								for (LocationInfo di : diss) {
									s.startTag("", "DebitDetail");
									s.attribute("", "Stage", String.valueOf(di.busy));
									s.attribute("", "DebitStartDate", di.city);
									{
										String v = di.district;
										// Null strings become "", so the attribute is always
										// present and is simply empty when the value is missing.
										if (v == null)
											v = "";
										s.attribute("", "DebitEndDate", v);
									}
									{
										String v = di.address;
										if (v == null)
											v = "";
										s.attribute("", "BillNumber", v);
									}
									s.attribute("", "DebitAmt", String.valueOf(di.latitude));
									s.attribute("", "OntimeDiscount", String.valueOf(di.longitude));
									if (di.phone != null) {
										s.startTag("", "DebitDetailMsg");
										s.text(di.phone);
										s.endTag("", "DebitDetailMsg");
									}
									// di.free is used as the id of a rated debit. A nested
									// DebitRating is written only when getRatedDebitInfo returns
									// one.
									int id = di.free;

									TransactionRecord rtn;
									rtn = idx.getRatedDebitInfo(id);
									if (rtn != null) {
										writeDebitRating(s, idx, rtn);
									}
									s.endTag("", "DebitDetail");
								}

								for (DetailRecord det : details.chargers) {
									s.startTag("", "CreditInfo");
									s.attribute("", "TxDate", det.address);
									s.attribute("", "Amount", String.valueOf(det.amount));
									s.attribute("", "AccTxIdCredit", det.lotName);
									if (det.note != null) {
										s.startTag("", "CreditWording");
										s.text(det.note);
										s.endTag("", "CreditWording");
									}
									if (det.phone != null) {
										s.startTag("", "ProviderName");
										s.text(det.phone);
										s.endTag("", "ProviderName");
									}
									if (det.plate != null) {
										s.startTag("", "Location");
										s.text(det.plate);
										s.endTag("", "Location");
									}
									if (det.lotId != null) {
										s.startTag("", "Comment");
										s.text(det.lotId);
										s.endTag("", "Comment");
									}
									s.endTag("", "CreditInfo");
								}
							}
						}
						s.endTag("", "BillInfo");
					}
				}
			}
			s.endTag("", "BillInfos");

			s.startTag("", "Payments");
			// topUp.rank is the key used to fetch each payment's PaymentDetail rows.
			for (DateRecord topUp : idx.getPayments(acc.id)) {
				s.startTag("", "Payment");
				s.attribute("", "PaymentDate", topUp.name);
				s.attribute("", "PaymentAmt", String.valueOf(topUp.rating));
				s.attribute("", "BillNumber", topUp.note);
				if (topUp.code != null) {
					s.startTag("", "PaymentAmtMsg");
					s.text(topUp.code);
					s.endTag("", "PaymentAmtMsg");
				}
				for (MapLocation ts : idx.getPaymentDetails(topUp.rank)) {
					s.startTag("", "PaymentDetail");
					s.attribute("", "Stage", String.valueOf(ts.type));
					s.attribute("", "DebitStartDate", ts.title);
					{
						String v = ts.address;
						if (v == null)
							v = "";
						s.attribute("", "DebitEndDate", v);
					}
					{
						String v = ts.website;
						if (v == null)
							v = "";
						s.attribute("", "BillNumber", v);
					}
					s.attribute("", "PaymentAmt", String.valueOf(ts.latitude));
					s.attribute("", "OntimeDiscount", String.valueOf(ts.longitude));
					if (ts.phone != null) {
						s.startTag("", "ProviderName");
						s.text(ts.phone);
						s.endTag("", "ProviderName");
					}
					s.endTag("", "PaymentDetail");
				}
				s.endTag("", "Payment");
			}
			s.endTag("", "Payments");

			s.endTag("", "Car");
		}
		s.endTag("", "MyCars");

		s.startTag("", "FWFavorites");
		// Favorites are not tied to a car, so they are written once after all cars.
		for (FavoriteEntry fw : idx.getAllFavorites()) {
			s.startTag("", "Favorite");
			s.attribute("", "ONo", String.valueOf(fw.orderNumber));
			s.attribute("", "Type", String.valueOf(fw.type));
			s.attribute("", "Tag", fw.tag);
			s.attribute("", "Segment", String.valueOf(fw.segment));
			s.attribute("", "Odometer", String.valueOf(fw.odometer));
			if (fw.name != null) {
				s.startTag("", "Name");
				s.text(fw.name);
				s.endTag("", "Name");
			}
			s.endTag("", "Favorite");
		}
		s.endTag("", "FWFavorites");

		s.endTag("", "MyDB");
		s.endDocument();
	}

	/**
	 * Each byte becomes two uppercase hex digits followed by a space. Byte formatting treats
	 * values as unsigned, so {10, -1} gives "0A FF ".
	 */
	public String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X ", b));
		}

		return sb.toString();
	}

	/**
	 * Copies at most maxLength UTF-8 bytes, which can split a multi-byte character. A null string,
	 * and any space left after a shorter one, leaves the array bytes as they were.
	 */
	public final void putString(String s, byte[] array, int start, int maxLength) {
		if (s == null) {
			return;
		}

		try {
			byte[] bytes = s.getBytes("UTF-8");

			if (bytes.length > maxLength) {
				System.arraycopy(bytes, 0, array, start, maxLength);
			} else {
				System.arraycopy(bytes, 0, array, start, bytes.length);
			}
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		}
	}

	/**
	 * Writes one debit with its optional RatingDetail, status texts and gantries. It is called
	 * both for unbilled debits and for debits nested under a bill's DebitDetail.
	 */
	public final void writeDebitRating(XmlSerializer s, BillDatabase idx, TransactionRecord rtn) throws IOException {
		s.startTag("", "DebitRating");
		s.attribute("", "TxTime", rtn.txTime);
		{
			String v = rtn.txBatchId;
			if (v == null)
				v = "";
			s.attribute("", "TxBatchId", v);
		}
		s.attribute("", "BarStatus", String.valueOf(rtn.barStatus));
		s.attribute("", "Amount", String.valueOf(rtn.amount));
		s.attribute("", "Miles", String.valueOf(rtn.miles));
		s.attribute("", "OntimeDiscount", String.valueOf(rtn.ontimeDiscount));
		s.attribute("", "IsOntimeDiscount", String.valueOf(rtn.isOntimeDiscount));

		{
			String v = rtn.txNumber;
			if (v == null)
				v = "";
			s.attribute("", "TxNumber", v);
		}

		{
			String v = rtn.accTxIdDebit;
			if (v == null)
				v = "";
			s.attribute("", "AccTxIdDebit", v);
		}

		{
			String v = rtn.accTxTypeId;
			if (v == null)
				v = "";
			s.attribute("", "AccTxTypeId", v);
		}

		// RatingDetail is written only when rtn.invoice is set, and its attributes come from the
		// joined DebitRatingDetail fields.
		if (rtn.invoice != null) {
			s.startTag("", "RatingDetail");
			s.attribute("", "LongDistDiscount", String.valueOf(rtn.startCost));
			s.attribute("", "BasicDistDiscount", String.valueOf(rtn.endCost));
			s.attribute("", "OffsetDiscount", String.valueOf(rtn.tollAmount));
			s.attribute("", "RatingAmount", String.valueOf(rtn.surcharge));
			s.attribute("", "PreRatingAmount", String.valueOf(rtn.totalCost));

			s.attribute("", "WriteOffStatus", String.valueOf(rtn.distance));
			s.attribute("", "WriteOffDiscount", String.valueOf(rtn.entryCount));
			s.attribute("", "WriteOffAmt", String.valueOf(rtn.balanceAmount));
			s.attribute("", "IsNotOutOfAccount", String.valueOf(rtn.paid));
			s.attribute("", "TotalListAmt", String.valueOf(rtn.discountRate));
			s.attribute("", "BenefitAmt", String.valueOf(rtn.seat));

			if (rtn.exitName != null) {
				s.startTag("", "WriteOffType");
				s.text(rtn.exitName);
				s.endTag("", "WriteOffType");
			}

			if (rtn.station != null) {
				s.startTag("", "RatingWording");
				s.text(rtn.station);
				s.endTag("", "RatingWording");
			}

			if (rtn.invoice != null) {
				s.startTag("", "RatingIdentityId");
				s.text(rtn.invoice);
				s.endTag("", "RatingIdentityId");
			}

			if (rtn.routeName != null) {
				s.startTag("", "BenefitAmtWording");
				s.text(rtn.routeName);
				s.endTag("", "BenefitAmtWording");
			}

			s.endTag("", "RatingDetail");
		}

		if (rtn.ratingStatus != null) {
			s.startTag("", "RatingStatus");
			s.text(rtn.ratingStatus);
			s.endTag("", "RatingStatus");
		}

		if (rtn.ratingStatusMsg != null) {
			s.startTag("", "RatingStatusMsg");
			s.text(rtn.ratingStatusMsg);
			s.endTag("", "RatingStatusMsg");
		}

		if (rtn.location != null) {
			s.startTag("", "Location");
			s.text(rtn.location);
			s.endTag("", "Location");
		}

		if (rtn.comment != null) {
			s.startTag("", "Comment");
			s.text(rtn.comment);
			s.endTag("", "Comment");
		}

		// Unlike DebitRatings, the DebitGantries element is omitted entirely when the debit has no
		// gantries.
		ArrayList<RateGroup> gantries = idx.getDebitGantries(rtn.id);
		if (gantries.size() != 0) {
			s.startTag("", "DebitGantries");

			for (RateGroup gantry : gantries) {
				s.startTag("", "DebitGantry");
				s.attribute("", "TxBegingTime", gantry.zone);
				s.attribute("", "TxEndTime", gantry.category);
				s.attribute("", "ListAmount", String.valueOf(gantry.extraFee));
				s.attribute("", "ListMiles", String.valueOf(gantry.baseFee));
				{
					String v = gantry.notice;
					if (v == null) {
						v = "";
					}
					s.attribute("", "TxBatchId", v);
				}

				if (gantry.title != null) {
					s.startTag("", "BeginGantry");
					s.text(gantry.title);
					s.endTag("", "BeginGantry");
				}

				if (gantry.subtitle != null) {
					s.startTag("", "EndGantry");
					s.text(gantry.subtitle);
					s.endTag("", "EndGantry");
				}

				s.startTag("", "DebitGantryDetails");
				// gantry.minHours is the key used to look up each gantry's DebitGantryDetail rows.
				for (RateEntry dgd : idx.getGantryDetails(gantry.minHours)) {
					s.startTag("", "DebitGantryDetail");
					s.attribute("", "DebitGantryId", String.valueOf(dgd.kind));
					s.attribute("", "DirectionName", String.valueOf(dgd.label));
					s.attribute("", "TransactionTime", dgd.end);
					s.attribute("", "GantryMileage", String.valueOf(dgd.fee));
					s.attribute("", "RegularPrice", String.valueOf(dgd.discount));
					s.attribute("", "DiscountPrice", String.valueOf(dgd.total));

					if (dgd.start != null) {
						s.startTag("", "GantryName");
						s.text(dgd.start);
						s.endTag("", "GantryName");
					}
					s.endTag("", "DebitGantryDetail");
				}
				s.endTag("", "DebitGantryDetails");
				s.endTag("", "DebitGantry");
			}
			s.endTag("", "DebitGantries");
		}
		s.endTag("", "DebitRating");
	}
}
