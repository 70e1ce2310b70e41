/*
 * Keeps one model's records in step between the POS database, which is reached through the POS
 * content provider, and the local ORM database, which is reached through the authority given to
 * the constructor. doSynchronization runs three passes in a fixed order. Inserts copy rows not yet
 * linked on either side, updates compare write dates of linked rows, and deletes remove linked
 * rows whose partner is gone. Links are ids stored on both sides: htspos_id in a local row holds
 * the POS pk_auto_increment, odoo_id in a POS row holds the local _id, and 0 means unlinked. Rows
 * whose related records cannot yet be resolved are skipped and flagged in the caller's AbortType,
 * so a later run can retry them. doRKSVReSynch separately copies hash data from POS rows into
 * local rows where it is missing.
 */
package com.velralor.pos;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import androidx.collection.LongSparseArray;

import com.branovex.core.orm.provider.BaseModelProvider;
import com.branovex.core.utils.ODateUtils;
import com.branovex.core.utils.StringUtils;
import com.branovex.core.utils.logger.OLog;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.ipc.POSDataProviderTypes;
import com.velralor.pos.rksvhelper.RKSVDepData;
import com.velralor.pos.rksvhelper.Support;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sync user records from POS to ORM and vice versa (See query explanations in
 * comments below).
 * 
 * TODO: Does not currently sync M2M records
 */

public class POSSync {

	/**
	 * Log tag used by every FileLogger call in this class; it is the OSyncAdapter_ prefix followed
	 * by the simple class name.
	 */
	public static final String TAG = "OSyncAdapter_" + POSSync.class.getSimpleName();

	/**
	 * Upper bound on attempts when applying a write-back batch after inserts. Each failure sleeps
	 * 200 ms, so a batch that keeps failing waits about 4 seconds in total before it is given up.
	 */
	private final static int MAX_ERROR_RETRY=20;
	
	/**
 	 * Holds state information about aborts during synchronization.
	 */
	public static class AbortType
	{
		/**
		 * Starts false. Within this class it is only ever set to true, when a row is skipped, and
		 * it is never reset, so one instance collects aborts across every pass it is handed to.
		 */
		private boolean mAnyAborts = false;
		
		public void set(boolean value)
		{
			mAnyAborts = value;
		}
		
		public boolean get()
		{
			return mAnyAborts;
		}
	}
	
	private final Context mCtx;
	/**
	 * One resolver serves both providers; the authority string passed to each applyBatch call
	 * decides whether a batch goes to the POS provider or the local one.
	 */
	private ContentResolver resolver;
	private POSModel POSModel;
	/**
	 * Base URI of the model's local table, built from the authority, the model's local name and
	 * the user. Most local calls append raw=true to it.
	 */
	private Uri localUri;
	private String authorityLocal,username;
	/**
	 * Reset to 0 at the start of each insert page and printed in the insert logs.
	 */
	private int mInsertRelCnt=0;
	
	/**
	 * The authority and user are kept as fields because the relation lookups and getLocalUri build
	 * further URIs under the same authority and user.
	 */
	public POSSync(Context context, POSModel Model, String authority, String user) {

		mCtx = context;
		resolver = context.getContentResolver();
		POSModel = Model;

		authorityLocal = authority;
		username = user;

		localUri = BaseModelProvider.buildURI(authority, Model.getOdooModel(), user);

	}

	/**
	 * Synchronization of the model between POS DB and local DB
	 * 
	 * @return True if any DB modifications are made
	 */
	public boolean doSynchronization(AbortType abortType) {
		FileLogger.d(TAG,
				"doSynchronization, Model class: " + POSModel.getClass().getName(),
				new Object[] {});

		// Each pass is evaluated even when an earlier one already reported changes, because |= on
		// booleans does not short-circuit. Rows linked by the insert pass get htspos_id and
		// odoo_id above 0, so the update and delete passes of the same run already see them.
		boolean anyChangesMade = false;
		anyChangesMade |= insertPOS(abortType);
		anyChangesMade |= updatePOS(abortType);
		anyChangesMade |= deletePOS();

		FileLogger.d(TAG,
				"Model class: " + POSModel.getClass().getName() + ", finished, anyAborts: " + abortType.get(),
				new Object[] {});

		return anyChangesMade;
	}
	
	/**
	 * Fills in missing hash and hash-time values in local rows by reading them from the linked POS
	 * rows. Per-row failures are logged and skipped, so only the queries and the final applyBatch
	 * can throw to the caller.
	 */
	public void doRKSVReSynch() throws RemoteException, OperationApplicationException 
	{
		FileLogger.d(TAG,
				"doRKSVSynch, Model class: " + POSModel.getClass().getName(),
				new Object[] {});
		
		// Models that forbid local updates are left untouched, and the method returns without
		// querying anything.
		if( !POSModel.allowUpdateRecordOnLocal() ) return;
		
		Uri.Builder uriBuilderLocal = localUri.buildUpon();
		uriBuilderLocal.appendQueryParameter("raw", "true");

		POSColumn hash = null;
		POSColumn hash_time = null;

		
		// Looks for the column whose local name is hash and the one whose local name is stand_time
		// or hash_time, then fetches each again by its POS name. If several columns match, the
		// last one in column order wins.
		for( POSColumn col : POSModel.getColumns()) 
		{
			if( col.getOdooColumn().equals("hash") ) 
			{
				String PosColName = col.getPOSColumn();
				hash = POSModel.getColumn(PosColName);
			}
			if( col.getOdooColumn().equals("stand_time") || col.getOdooColumn().equals("hash_time") ) 
			{
				String PosColName = col.getPOSColumn();
				hash_time = POSModel.getColumn(PosColName);
			}
		}
		
		// Both columns are required; a model missing either is left alone.
		if( hash == null || hash_time == null ) return;
		
		// One UTC timestamp is shared by every row written in this call, so all resynced rows get
		// the same ob_write_date.
		String curTime = ODateUtils.getUTCDate();
		
		// Selects local rows where the hash or its time is NULL or empty, so a row that has a hash
		// but no time is also rewritten.
		String whereStr = "((" + POSModel.getOdooTable() + "." + hash.getOdooColumn()+ " IS NULL OR LENGTH("+POSModel.getOdooTable()+"."+hash.getOdooColumn()+")=0) OR (" + POSModel.getOdooTable() + "." + hash_time.getOdooColumn() + " IS NULL OR LENGTH("+POSModel.getOdooTable()+"."+hash_time.getOdooColumn()+")=0))";
		FileLogger.d(TAG, "whereStr: " + whereStr, new Object[] {});

		// Only htspos_id is read; it is the POS pk_auto_increment used below to fetch the source
		// row.
		Cursor cursor = resolver.query(uriBuilderLocal.build(),
												new String[]{"htspos_id"},
												whereStr,
												null, null);
		try {
		
		if (cursor.moveToFirst()) 
		{
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			do {
				long syncID = 0;
				// The per-row try lets a failing lookup or deserialization be logged with its
				// syncID while the remaining rows are still queued.
				try {
					syncID = cursor.getLong(0);
					
					String selectionSingle = POSModel.getPOSTable() + "."
							+ "pk_auto_increment" + "="
							+ String.valueOf(syncID);
					Cursor cursor1 = resolver.query(POSModel.getUri(),
							new String[]{hash.getPOSColumn(),hash_time.getPOSColumn()},
							selectionSingle, null, null);
					try {
					
					if( cursor1.moveToFirst() )
					{
						byte[] hashBlob = cursor1.getBlob(0);
						String hashTime = cursor1.getString(1);
						// A NULL blob or an empty time takes the else branch and is only logged. A
						// NULL time makes length() throw, which the per-row catch below logs
						// instead.
						if( hashBlob != null && hashTime.length() > 0 )
						{
							// The blob is deserialized into RKSVDepData, and only its
							// mSignedJWSCompactRep string is copied into the local hash column.
							RKSVDepData signedData = (RKSVDepData) Support.deserializearray(hashBlob);
				
							ContentValues values=new ContentValues();
							values.put("ob_write_date", curTime); 
							values.put("_is_active", "true"); // important: activate this record!
							values.put(hash.getOdooColumn(), signedData.mSignedJWSCompactRep);
							values.put(hash_time.getOdooColumn(), hashTime);
	
							// Each update targets the local table in raw mode and selects by
							// htspos_id, so it affects every local row linked to that POS key.
							ContentProviderOperation.Builder rawUpdateBuilder = ContentProviderOperation.newUpdate(localUri
									.buildUpon().appendQueryParameter("raw", "true").build());
	
							
							rawUpdateBuilder.withValues(values);
							rawUpdateBuilder.withSelection("htspos_id=?", new String[]{String.valueOf(syncID)});
							
							operations.add(rawUpdateBuilder.build());
						}
						else
						{
							FileLogger.e(TAG, "ERROR resynch hash: "+hashBlob+", hashTime: "+hashTime, new Object[] {});
						}
					}
					
					} finally {
						cursor1.close();
					}
				}
				catch (Exception e) {
					FileLogger.e(TAG,
							 "ERROR resynch syncID: "+syncID, new Object[] {});
					FileLogger.e(e);
				}

			} while (cursor.moveToNext());

			
			// All queued updates go to the local provider in one batch; an exception from it
			// propagates to the caller, and the count is only logged afterwards.
			if( operations.size() > 0 ) {
				resolver.applyBatch(authorityLocal, operations);
			}
			
			FileLogger.d(TAG,
				 "resynch with timestamp: "+curTime+", sync count: "+operations.size(), new Object[] {});
		}
		} finally {
			cursor.close();
		}
			
	}

	/** init Local URI for Relation Table **/
	private Uri getLocalUri(String tabelName) 
	{
		Uri localLocalUri;

		// Only the first underscore becomes a dot. For example, a table name res_partner_bank
		// becomes the model name res.partner_bank before the URI is built.
		String replaceTable = tabelName.replaceFirst("_", ".");

		localLocalUri = BaseModelProvider.buildURI(authorityLocal, replaceTable,
				username);
		return localLocalUri;
	}

	/**
	 * Check if related records are synchronized from POS DB to Odoo DB
	 * 
	 * @param c
	 * @param values
	 * @param startIdxCorrection
	 *            Corrects the start indexes with subclasses add columns
	 * @return returns True if related record isn't synchronizised
	 */
	private boolean checkRelationLocalDB(Cursor c, ContentValues values,
			int startIdxCorrection) {

		// Walks the model's POS-side relation indexes while filling values for a local write. It
		// returns true as soon as one relation cannot be resolved, which leaves values partly
		// filled, and the caller then skips the row.
		ArrayList<POSRelationIndex> RelationColIndex = POSModel
				.getPOSRelationIndex();

		if (RelationColIndex.size() > 0) {

			for (POSRelationIndex rel : RelationColIndex) {
				String Table = rel.getTable();
				POSColumn RelationCol = rel.getColumn();
				POSRelation POS = RelationCol.getPOSRelation();
				POSRelation Odoo = RelationCol.getOdooRelation();

				/** not supported relation **/
				if (null != POS && null == POS.getModelClass() ) {
					// A POS relation without a model class cannot be mapped, so the whole row is
					// refused rather than written with a missing link.
					FileLogger.i(TAG, "Abort Line, ERROR NOT SUPPORTED",
							new Object[] {});
					return true;
				} else if (null == Odoo) {
					// Without a local relation, the column is an ordinary value and is only
					// converted by type, and only if the cursor contains it.
					int idx = c.getColumnIndex(RelationCol.getPOSColumn());
					/*
					 * Column may not be part of the cursor
					 */
					if (idx != -1) {
						POSModel.convertPOSToOdooTypes(values, RelationCol.getOdooColumn(),
								c, idx, RelationCol.getPOSColumnType(),
								RelationCol.getOdooColumnType());
					}
					continue;
				}
				// Relation data sits in groups starting at startIdxCorrection + rel.getStart().
				// The first slot is the related POS id and the slot two further on is its local id
				// from the join. For example, a correction of 10 and a start of 0 read indexes 10
				// and 12.
				long snyc_id = c.getLong(startIdxCorrection + rel.getStart());
				if (snyc_id != 0) {
					long remoteId = c.getLong(startIdxCorrection + rel.getStart() + 2);
					/*
					 * check Relation Table contains local ID , if not found, no
					 * using (remoteId == 0)
					 */

					if (remoteId == 0) {
						// A local id of 0 means the join found nothing, so the related local table
						// is queried by htspos_id directly. Active, inactive, deleted and
						// non-deleted rows are all accepted.
						String RelationTable = Odoo.getRelationTable();
						FileLogger.d(TAG,
								 "Table: "+ RelationTable,
								 new Object[]{} );
						
						Uri.Builder uriBuilder = BaseModelProvider.buildURI(authorityLocal, Odoo.getRelationModel(),
								username).buildUpon();
						uriBuilder.appendQueryParameter(
								"raw", "true");

						String whereStr = RelationTable + ".htspos_id=" + String.valueOf(snyc_id) 
								+ " AND ((" + RelationTable + "._is_active = 'true' OR " + RelationTable + "._is_active = 'false') AND ("
								+RelationTable + "._is_deleted = 'true' OR " + RelationTable+ "._is_deleted = 'false'))"; 

						Cursor c_rel = resolver.query(uriBuilder.build(), new String[]{"_id"},
								whereStr,
								null, null);

						// The row is refused unless that lookup yields a positive _id, which is
						// then written into the relation column in place of the missing joined id.
						boolean abort = true;
						if (c_rel.moveToFirst()) {
							snyc_id = c_rel.getLong(0);
							if (snyc_id > 0) {
								FileLogger.d(TAG,
										 "Abort workaround, snyc_id: "
												+ snyc_id, new Object[] {});
								values.put(RelationCol.getOdooColumn(), snyc_id);
								abort = false;
							}
						}
						c_rel.close();

						if (abort)
							return true;

						continue;
					}
					// The joined local id is already known and is used as is.
					values.put(RelationCol.getOdooColumn(), remoteId);

				} else {
					/** nullify Id, no related record found **/
					values.put(RelationCol.getOdooColumn(), (int) 0);
				}
			}
		}
		// false means every relation was resolved, so values is ready to write.
		return false;
	}

	/**
	 * Check if related records are synchronized from Odoo DB to POS DB
	 * 
	 * @param c
	 * @param values
	 * @param startIdxCorrection
	 *            Corrects the start indexes with subclasses add columns
	 * @return returns True if related record isn't synchronizised
	 */
	private boolean checkRelationPOSDB(Cursor c, ContentValues values, int startIdxCorrection) {

		// Mirror of checkRelationLocalDB for writes into POS: it walks the local-side relation
		// indexes and maps each related local id to the matching POS row id.
		ArrayList<POSRelationIndex> RelationColIndex = POSModel.getOdooRelationIndex();

		if (RelationColIndex.size() > 0) {

			for (POSRelationIndex rel : RelationColIndex) {
				POSColumn RelationCol = rel.getColumn();

				POSRelation POS = RelationCol.getPOSRelation();
				POSRelation Odoo = RelationCol.getOdooRelation();

				/** not supported relation **/
				if (null != Odoo && null == Odoo.getModelClass()) {
					// A local relation without a model class cannot be mapped, so the row is
					// refused.
					FileLogger.i(TAG, "Abort Line, ERROR NOT SUPPORTED",
							new Object[] {});
					return true;
				} else if (null == POS) {
					// Without a POS relation, the column is an ordinary value and is only
					// converted, if the cursor contains it.
					int idx = c.getColumnIndex(RelationCol.getPOSColumn());
					/*
					 * Column may not be part of the cursor
					 */
					if (idx != -1) {
						POSModel.convertPOSToOdooTypes(values, RelationCol.getOdooColumn(),
								c, idx, RelationCol.getPOSColumnType(),
								RelationCol.getOdooColumnType());
					}
					continue;
				}

				// Here the first slot of the group is the related local id and the slot two
				// further on is its htspos_id. A 0 there means the related record is not yet in
				// POS, so the whole row is deferred to a later run.
				long remoteId = c.getLong(startIdxCorrection + rel.getStart());
				if (remoteId != 0) {
					int idx = startIdxCorrection + rel.getStart() + 2;
					long syncID = c.getLong(idx);

					if (syncID == 0) {
						// return true, synching later on
						FileLogger.d(TAG,
								 "Table: "+ POS.getRelationTable(),
								 new Object[]{} );

						return true;
					}

					// The POS relation table is searched by odoo_id for the POS _id. A match with
					// a NULL _id stores null. If no row matches, the relation column is left out
					// of values.
					Cursor c_rel = resolver.query(Uri.parse(POSDataProviderTypes.CONTENT_BASIC + "/"
							+ POS.getRelationTable()), new String[] { "_id" },
							"odoo_id=?", new String[] {String.valueOf(remoteId)},
							null);
					if (c_rel.moveToNext()) {
						Long related_id = null;
						if (!c_rel.isNull(0)) {
							related_id = c_rel.getLong(0);
						}
						values.put(RelationCol.getPOSColumn(), related_id);
					}

					c_rel.close();

				} else {
					/** nullify Id, no related record found **/
					values.put(RelationCol.getPOSColumn(), (int) 0);
				}
			}
		}
		
		// false means values holds every relation it could map and the row may be written.
		return false;
	}

	/**
	 * Insert records from ORM to POS and vice versa. It checks records where
	 * htspos_id resp. odoo_id is 0.
	 */
	private boolean insertPOS(AbortType abortType) {

		// Two independent directions, each gated by a model flag. updated holds the result of the
		// last page whose write-back step ran in either direction.
		boolean updated = false;
		// Page size. Paging repeats while a page returns at least this many rows.
		final int LIMIT = 80;

		/*
		 * Insert on POS DB
		 */
		if (POSModel.allowCreateRecordOnPOS()) {

			FileLogger
					.i(TAG, "Adding new Records from local DB to POS DB...",
							new Object[] {});
			// The offset grows only by the number of refused rows. Rows inserted and linked gain
			// an htspos_id and drop out of the htspos_id=0 filter, while refused rows stay and
			// must be stepped over. For example, a page of 80 with 3 refused moves the next query
			// to offset 3.
			int limit_offset = 0;
			int len = 0;
			do {

				int startFromColumn = 0;

				String[] OColumns = POSModel.getOdooColumnsName();
				// Relation columns follow _id, ob_write_date and the plain columns. For example, 5
				// plain columns put the first relation column at index 7.
				startFromColumn = 2 + OColumns.length;

				String[] entryJson = { POSModel.getOdooTable() + "._id",
						POSModel.getOdooTable() + ".ob_write_date" };

				entryJson = StringUtils.ConcatStrings(entryJson, OColumns,
						POSModel.getOdooRelationColumnsName());

				// Maps each projected name to its position, so the fixed _id and ob_write_date
				// columns are found by name rather than by a hard-coded index.
				HashMap<String, Integer> colIndexes = getColumnIndexes(entryJson);

				String[] JoinFields = POSModel.getOdooRelationJoins();

				Uri.Builder uriBuilderLocal = localUri.buildUpon();
				uriBuilderLocal
						.appendQueryParameter(
								"raw", "true")
						.appendQueryParameter("limit",
								String.valueOf(LIMIT))
						.appendQueryParameter("offset",
								String.valueOf(limit_offset));

				// Each join parameter asks the local provider to join a related table, so the
				// relation columns in the projection can be filled in the same query.
				for( String JoinField : JoinFields )
				{
					uriBuilderLocal.appendQueryParameter(
							"join",
							JoinField);
				}

				Uri authorityURI = uriBuilderLocal.build();

				String table = POSModel.getOdooTable();
				// Selects unlinked local rows; the model's filter string is appended directly
				// after htspos_id=0, with nothing added between them.
				Cursor cursor = resolver.query(authorityURI, entryJson,  table
						+ ".htspos_id=0" + POSModel.getOdooFilter(),
						null, null);

				/** Length of returned set.. **/
				len = cursor.getCount();

				// A fresh operation list and id map per page keep each batch's results aligned
				// with only that page's rows.
				if (cursor.moveToFirst()) {
					mInsertRelCnt = 0;
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
					// A LinkedHashMap keeps local ids in the order their inserts were queued, so
					// the i-th result of the batch can be paired with the i-th entry.
					LinkedHashMap<Long, String> idMap = new LinkedHashMap<Long, String>();
					int syncIdx = 0;
					int writeDateIdx = 0;
					String column = table + "._id";
					syncIdx = getColumnIndex(column, colIndexes);

					column = table + ".ob_write_date";
					writeDateIdx = getColumnIndex(column, colIndexes);

					do {
						long syncID = cursor.getLong(syncIdx);

						ContentValues values = POSModel.convertOdooToPOS( cursor,
								startFromColumn);

						String writeDate = cursor.getString(writeDateIdx);
						// The local write date is copied into odoo_modified_date and the local _id
						// into odoo_id, which lets later passes compare dates and find the
						// partner.
						values.put("odoo_modified_date", writeDate);

						values.put("odoo_id", syncID);

						// Check related records in table
						if (false == checkRelationPOSDB(cursor, values,
								startFromColumn)) {
							ContentProviderOperation.Builder unprocessedOperation = ContentProviderOperation
									.newInsert(POSModel.getUri());
							unprocessedOperation.withValues(values);

							// Add to operations which will be executed on POS
							// DB
							operations.add(unprocessedOperation.build());
							idMap.put(syncID, writeDate);
						} else {
							FileLogger.i(TAG, "Abort Line, odoo_id: "
									+ syncID, new Object[] {});
							// A refused row stays in the result set of the next query, so the
							// offset steps past it.
							limit_offset++;

							if (null != abortType)
								abortType.set(true);
						}

					} while (cursor.moveToNext());

					if (operations.size() > 0) {
						try {
							// First step: inserts into POS. Each returned URI ends in the new POS
							// row id.
							ContentProviderResult[] results = resolver
									.applyBatch("com.velralor.pos.ipc.POSDataProvider",
											operations);
							/** And now update the records **/
							/**
							 * This is a second step to be able to handle
							 * integrity violations by the SQL based POS
							 * resolver.
							 **/

							ContentResolver resolverLocal = resolver;
							ArrayList<ContentProviderOperation> updateOps = new ArrayList<ContentProviderOperation>();
							int ixUpd = 0;
							
							// Pairing depends on exactly one result per queued insert. If the
							// sizes differ, nothing is written back and the page's local rows stay
							// unlinked.
							if( results.length != idMap.size() ) 
							{
								OLog.log("ERROR Insert Record on POS, result have differnt size");
							}
							else
							{
								int ixRes = 0;
								
								for (Map.Entry<Long, String> entry : idMap
										.entrySet()) {
									long pk = entry.getKey();
									String writeDate = entry.getValue();
									
									Uri rowUri = results[ixRes++].uri;
									// The last path segment of the result URI is parsed as the new
									// POS id; only a positive id is written back.
									Long id = Long.valueOf(rowUri.getLastPathSegment());
									
									if (id > 0) {
											// Writes the link back and sets ob_write_date and
											// _write_date to the date just sent to POS. The next
											// update pass then finds equal dates on both sides for
											// this row and leaves it alone.
											ContentValues values = new ContentValues();
											values.put("htspos_id", id);
											values.put("ob_write_date", writeDate);
											values.put("_write_date", writeDate);
											values.put("_is_dirty", "false");
									
											Uri.Builder uriBuilder = Uri.withAppendedPath(localUri, "" + pk)
													.buildUpon();
											uriBuilder.appendQueryParameter(
													"raw", "true");
		
											ContentProviderOperation.Builder rawUpdateBuilder = ContentProviderOperation
													.newUpdate(uriBuilder.build());
											rawUpdateBuilder.withValues(values);
		
											updateOps.add(rawUpdateBuilder.build());
		
											++ixUpd;
									} else {
										OLog.log("ERROR Insert Record on POS, ID:"+pk);
										// TODO: Error handling here, just skipping.
									}
								}
							}
							
							// only update when no error.
							if( updateOps.size() > 0 )
							{							
								// Retries until one batch succeeds or 20 attempts have failed. If
								// all fail, resultsLocal stays null and updated becomes false for
								// this page.
								int retry=0;
								ContentProviderResult[] resultsLocal=null;
								do {
									try {
										resultsLocal = resolverLocal.applyBatch(authorityLocal,
												updateOps);
									} catch (Exception e) {
										OLog.log(
												"Update on local error => retry, cnt: "+retry);
										retry++;
										try {
											Thread.sleep(200);
										} catch (Exception e2) {
										}
									}
								} while (retry < MAX_ERROR_RETRY && resultsLocal == null);

								FileLogger.i(
										TAG,
										"Insert on POS DB, count: "
												+ ixUpd,
										new Object[] {});
								FileLogger.i(
										TAG,
										"Update on local DB, count: "
												+ (resultsLocal != null ? resultsLocal.length
														: "NULL"),
										new Object[] {});
								FileLogger.i(
										TAG,
										"Insert Relation on POS DB, count: "+mInsertRelCnt,
										new Object[] {});

								// true only when the local write-back batch returned at least one
								// result.
								updated = resultsLocal != null && resultsLocal.length > 0;
							} else {
								FileLogger.i( TAG, "Insert on POS DB, ERROR", new Object[] {} );
							}
						} catch (Exception e) {
							// Any failure in either step is only logged, and paging continues with
							// the next page.
							OLog.log("ERROR Provider Insert Record on POS");
						}
					}
				}

				cursor.close();
			} while (len >= LIMIT);
		}
		
		if (POSModel.allowCreateRecordOnLocal()) 
		{
			FileLogger
					.i(TAG, "Adding new Records from POS DB to local DB...",
							new Object[] {});

			int limit_offset = 0;
			int len = 0;
			
			do {
				if( POSModel.getPOSTable().equals("produkte")) {
					FileLogger.i(TAG, "#####", new Object[] {});
				}
				
				int startFromColumn = 0;

				String[] POSColumns = POSModel.getPOSColumnsName();
				// Relation columns follow pk_auto_increment, odoo_modified_date and the plain POS
				// columns, less the model's start index correction. For example, 6 columns with a
				// correction of 1 give index 7.
				startFromColumn = 2 + POSColumns.length - POSModel.getStartIdxCorrection();

				String[] entryJson = { POSModel.getPOSTable() + "."
						+ "pk_auto_increment",
						POSModel.getPOSTable() + ".odoo_modified_date" };

				entryJson = StringUtils.ConcatStrings(entryJson, POSColumns,
						POSModel.getPOSRelationColumnsName());

				// Generate map of column indexes
				HashMap<String, Integer> colIndexes = getColumnIndexes(entryJson);

				Uri.Builder uriBuilder = POSModel.getUri().buildUpon();
				uriBuilder.appendQueryParameter("limit", String.valueOf(LIMIT))
						.appendQueryParameter("offset",
								String.valueOf(limit_offset));

				Uri authorityURI = uriBuilder.build();

				String table = POSModel.getPOSTable();
				// Selects POS rows with no local partner yet, with the model's POS filter appended
				// directly.
				Cursor cursor = resolver.query(authorityURI, entryJson,
						table + ".odoo_id=0" + POSModel.getPOSFilter(), null,
						null);

				/** Length of returned set.. if greater then LIMIT **/
				len = cursor.getCount();

				if (cursor.moveToFirst()) {
					mInsertRelCnt = 0;
					ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
					// A plain list is enough here, because each POS pk is added once, in the same
					// order its insert was queued.
					ArrayList<Long> idMap = new ArrayList<Long>();
					int writeDateIdx = 0;
					int syncIdx = 0;
					String column = table + ".odoo_modified_date";
					writeDateIdx = getColumnIndex(column, colIndexes);

					column = table + "." + "pk_auto_increment";
					syncIdx = getColumnIndex(column, colIndexes);

					do {
						long syncID = cursor.getLong(syncIdx);

						ContentValues values = POSModel.convertPOSToOdoo(cursor, startFromColumn);

						// Remove writeDate column explicitly
						values.remove("odoo_modified_date");
						// The POS modification date becomes the local ob_write_date, and htspos_id
						// links the new local row to its POS key.
						values.put("ob_write_date",cursor.getString(writeDateIdx));
						values.put("htspos_id", syncID);

						/**
						 * check related records in table (iterate through
						 * RelationColIndex)
						 **/
						if (false == checkRelationLocalDB(cursor, values,
								startFromColumn)) {
							ContentProviderOperation.Builder unprocessedOperation = ContentProviderOperation
									.newInsert(localUri.buildUpon()
											.appendQueryParameter("raw", "true")
											.build());
							unprocessedOperation.withValues(values);

							// Add to operations which will be executed on local
							// DB
							localOperations.add(unprocessedOperation.build());
							idMap.add(syncID);
						} else {
							FileLogger.i(TAG, "Abort Line, htspos_id: "
									+ syncID, new Object[] {});
							// Refused rows still have odoo_id=0 on the next query, so the offset
							// steps past them.
							limit_offset++;

							if (null != abortType)
								abortType.set(true);
						}

					} while (cursor.moveToNext());

					if (localOperations.size() > 0) {
						ContentProviderResult[] results;
						ContentProviderResult[] resultsPOS = null;
						try {
							// First step: inserts into the local DB. Each result URI ends in the
							// new local _id.
							results = resolver.applyBatch(authorityLocal,
									localOperations);

							/** And now update the records **/
							/**
							 * This is a second step to be able to handle integrity violations
							 * by the SQL based POS resolver.
							 **/

							ContentResolver resolverPos = resolver;
							ArrayList<ContentProviderOperation> posOperations = new ArrayList<ContentProviderOperation>();
							int ixUpd = 0;

							// On a size mismatch no POS row is linked, and these rows are inserted
							// again on a later run.
							if( results.length != idMap.size() ) 
							{
								OLog.log("ERROR Insert Record on Local DB, result have differnt size");
							}
							else
							{
								int ixRes = 0;
								for (long pk_auto_increment : idMap) {
									Long id = Long.valueOf(results[ixRes++].uri.getLastPathSegment());
									if (id > 0) {
										ContentValues values = new ContentValues();
										values.put("odoo_id", id);
										// odoo_modified_date is sent to the POS provider as the
										// literal string remove_odoo_modified_date instead of a
										// date.
										values.put("odoo_modified_date","remove_odoo_modified_date");

										// POS rows are addressed as the model URI followed by PK
										// and the pk_auto_increment.
										Uri.Builder uriBuilder1 = POSModel.getUri().buildUpon();
										uriBuilder1.appendPath("PK");
										uriBuilder1.appendPath(String.valueOf(pk_auto_increment));

										ContentProviderOperation.Builder posUpdateOp = ContentProviderOperation.newUpdate(uriBuilder1.build());

										posUpdateOp.withValues(values);
										posOperations.add(posUpdateOp.build());

										++ixUpd;
									} else {
										OLog.log("ERROR Insert Record on local DB, ID:"+pk_auto_increment);
										// TODO: Error handling here, just skipping.
									}
								}
							}
							
							if( posOperations.size() > 0 ) {						
								int retry=0;
								// Same retry scheme as the local write-back: up to 20 attempts
								// with 200 ms pauses, and resultsPOS stays null if all fail.
								do {
									try {
										resultsPOS = resolverPos.applyBatch("com.velralor.pos.ipc.POSDataProvider",
												posOperations);
									} catch (Exception e) {
										OLog.log(
												"Update on POS error => retry, cnt: "+retry);
										retry++;
										try {
											Thread.sleep(200);
										} catch (Exception e2) {
										}
									}
								} while (retry < MAX_ERROR_RETRY && resultsPOS == null);

								FileLogger.i(
										TAG,
										"Insert on local DB, count: "
												+ ixUpd,
										new Object[] {});
								FileLogger.i(
										TAG,
										"Update on POS DB, count: "
												+ (resultsPOS != null ? resultsPOS.length
														: "NULL"),
										new Object[] {});
								FileLogger.i(
										TAG,
										"Insert Relation on local DB, count: "+mInsertRelCnt,
										new Object[] {});
								FileLogger.i(TAG, "LocalOperations.size(): "
										+ localOperations.size()
										+ ", results.length: " + results.length + ", resultsPOS.length: " + (resultsPOS != null ? resultsPOS.length : "NULL"), 
										new Object[] {});									

								// Success here counts queued write-backs, not the POS batch
								// result, so it can be true even when every retry failed.
								updated = ixUpd > 0;
							} else {
								FileLogger.i( TAG, "Insert on local DB, ERROR", new Object[] {} );
							}
						} catch (Exception e) {
							OLog.log("ERROR Provider Insert Record on POS");
						}
					}
				}

				cursor.close();
			} while (len >= LIMIT);
		}
		
		return updated;

	}

	/**
	 * Updates records in the database based on latest change date. Entries in
	 * POS DB are changed based on Odoo DB and vice versae. Latest changes are
	 * always taken.
	 */
	private boolean updatePOS(AbortType abortType) {

		FileLogger.i(TAG, "Check for changes in POS DB and local DB...",
				new Object[] {});

		boolean updated = false;
		// Both sides' dates are parsed with this pattern before they are compared.
		final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

		// Get all synchronized records in local database

		// Define entries to fetch in cursor
		String table = POSModel.getOdooTable();
		String[] entries = { table + ".htspos_id", table + ".ob_write_date",
				table + "._id" };

		Uri.Builder uriBuilderLocal = localUri.buildUpon();
		uriBuilderLocal.appendQueryParameter(
				"raw", "true");
		// Perform query
		Cursor cursor = resolver.query(uriBuilderLocal.build(), entries,
				table + ".htspos_id>0 AND (_is_active = 'true' OR _is_active = 'false')" + POSModel.getOdooFilter(), null, null);

		// Keyed by htspos_id, each entry holds the local _id and ob_write_date; if two local rows
		// share an htspos_id, only the last one read is kept.
		LongSparseArray<UpdateData> odooData = new LongSparseArray<UpdateData>();

		int updateCount = 0;
		if (cursor.moveToFirst()) {
			updateCount = cursor.getCount();

			do {
				String writeDate = cursor.getString(1);
				long orderupID = cursor.getLong(0);
				long odooID = cursor.getLong(2);

				odooData.put(orderupID, new UpdateData(odooID, writeDate));
			} while (cursor.moveToNext());
		}

		cursor.close();

		/** POS Time Stamp data on POS DB **/
		table = POSModel.getPOSTable();
		String[] projection = { table + ".pk_auto_increment",
				table + ".odoo_modified_date" };
		// POS dates keyed by pk_auto_increment, for linked POS rows only.
		cursor = resolver.query(POSModel.getUri(), projection, table
				+ ".odoo_id>0", null, null);

		LongSparseArray<String> posData = new LongSparseArray<String>();
		if (cursor.moveToFirst()) {
			do {
				String writeDate = cursor.getString(1);
				long orderupID = cursor.getLong(0);

				posData.put(orderupID, writeDate);
			} while (cursor.moveToNext());
		}

		cursor.close();

		int startFromColumn = 0;

		String[] POSColumns = POSModel.getPOSColumnsName();
		// The POS projection has two leading entries, so relation columns start at 2 plus the
		// column count, minus the model's start index correction.
		startFromColumn = 2 + POSColumns.length - POSModel.getStartIdxCorrection();

		String[] POSEntries = { POSModel.getPOSTable()
				+ ".odoo_modified_date", POSModel.getPOSTable() + "."
				+ "pk_auto_increment" };

		POSEntries = StringUtils.ConcatStrings(POSEntries, POSColumns,
				POSModel.getPOSRelationColumnsName());

		String[] OColumns = POSModel.getOdooColumnsName();
		// The local projection has three leading entries, _id, htspos_id and ob_write_date, so its
		// relation columns start at 3 plus the column count.
		int startFromColumnOdoo = 3 + OColumns.length;

		String[] OdooEntries = {POSModel.getOdooTable() + "." + "_id",
								POSModel.getOdooTable() + ".htspos_id", 
								POSModel.getOdooTable() + ".ob_write_date" };

		OdooEntries = StringUtils.ConcatStrings(OdooEntries, OColumns,
						POSModel.getOdooRelationColumnsName());

		String[] JoinFields = POSModel.getOdooRelationJoins();
		
		// The joins are appended to the same builder used for the first local query, and the
		// per-row local queries below use the URI built from it.
		for( String JoinField : JoinFields )
		{
			uriBuilderLocal.appendQueryParameter(
					"join", JoinField);
		}		
		Uri authorityURI = uriBuilderLocal.build();
		
		// Check which data is later
		int len = odooData.size();
		int updateCountLocal = 0, updateCountPOS = 0;
		// Only keys present on both sides are compared. A local row whose POS partner is not
		// linked is skipped here and left to the delete pass.
		for (int i = 0; i < len; i++) {

			long posKey = odooData.keyAt(i);
			UpdateData updateData = odooData.get(posKey);
			String targetDate = posData.get(posKey);
			if (targetDate == null)
				continue;

			String ORMData = updateData.data;
			long odooId = updateData.id;

			// Equal dates fall through both branches, so an already-synced row is not written in
			// either direction.
			Date dtOdoo = ODateUtils.createDateObject(ORMData, DATE_TIME_FORMAT,
					false);
			Date dtPOS = ODateUtils.createDateObject(targetDate, DATE_TIME_FORMAT,
					false);

			if (dtOdoo.after(dtPOS)) {
				// Update POS with fresher data
				if (POSModel.allowUpdateRecordOnPOS()) {

					String whereString = POSModel.getOdooTable() + ".htspos_id="
							+ String.valueOf(posKey) + POSModel.getOdooFilter();
					Cursor cursorLocal = resolver.query(authorityURI, OdooEntries,
							whereString, null, null);

					if (cursorLocal.moveToFirst()) {

						// localCursorOffset is startIndex of the foreign keys
						int localCursorOffset = startFromColumnOdoo;

						ContentValues values = POSModel.convertOdooToPOS(
								cursorLocal, localCursorOffset);

						// The link and date columns are dropped so the POS row keeps its own keys.
						// odoo_modified_date is then set to the local date, which makes the two
						// sides' dates equal after the write.
						values.remove("htspos_id");
						values.remove("ob_write_date");

						if (false == checkRelationPOSDB(cursorLocal, values,
								localCursorOffset)) {
							values.put("odoo_modified_date", ORMData);

							Uri.Builder uriBuilder = POSModel.getUri().buildUpon();
							uriBuilder.appendPath("PK");
							uriBuilder.appendPath(String.valueOf(posKey));

							// The POS row is updated by its pk; the number of rows changed adds to
							// the POS count, which is only logged.
							int rowsUpdated = resolver.update(uriBuilder.build(), values,
									null, null);
							updateCountPOS += rowsUpdated;
						} else {
							FileLogger.d(TAG,
									 "skip and on next synch",
									 new Object[]{});

							if (null != abortType)
								abortType.set(true);
						}

					}

					cursorLocal.close();

				}
			} else if (dtOdoo.before(dtPOS)) {
				// Update in ORM
				if (POSModel.allowUpdateRecordOnLocal()) {

					String[] selectionArgs = { String.valueOf(posKey) };

					// The single POS row is fetched again with full columns and relations, because
					// the earlier POS query read only the key and the date.
					String selection = POSModel.getPOSTable() + "."
							+ "pk_auto_increment" + "=?";
					Cursor c1 = resolver.query(POSModel.getUri(), POSEntries,
							selection, selectionArgs, null);

					if (c1.moveToFirst()) {
						ContentValues values = POSModel.convertPOSToOdoo(c1,startFromColumn);

						values.remove("pk_auto_increment");
						values.remove("odoo_modified_date");

						if (false == checkRelationLocalDB(c1, values,
								startFromColumn)) {
							int rowsUpdated;
							// The local row takes the POS date and is marked active, so an
							// inactive local row is reactivated when POS holds newer data.
							values.put("ob_write_date", targetDate);
							values.put("_is_active", "true");

							rowsUpdated = resolver.update(
									Uri.withAppendedPath(localUri, "" + odooId)
											.buildUpon()
											.appendQueryParameter("raw", "true")
											.build(), values, null, null);
							updateCountLocal += rowsUpdated;

						} else {
							FileLogger.d(TAG,
									 "skip and on next synch",
									 new Object[]{});

							if (null != abortType)
								abortType.set(true);
						}

					}
					c1.close();

				}
			}
		}

		// Only local writes decide the return value; POS updates only appear in the log.
		updated |= (updateCountLocal > 0);

		FileLogger.i(TAG, "Update on local DB, count: " + updateCountLocal
				+ ", Update on POS DB, count: " + updateCountPOS
				+ ", updateCount: " + updateCount, new Object[] {});

		return updated;
	}	  
	
	/**
	 * Update POS by deleting. It checks records which are missing in the
	 * POS/local DB and deletes them from the local/POS DB
	 * 
	 */
	private boolean deletePOS() {

		boolean updated = false;

		// Determine whether records from POS DB is to be synchronized to Local
		// DB
		if (POSModel.allowDeleteRecordOnLocal()
				&& POSModel.allowDeleteRecordOnPOS()) {

			FileLogger.i(TAG, "Check for deletes in POS DB and local DB...",
					new Object[] {});

			// Key sets of linked ids: odooCheckTbl holds htspos_id values from local rows, and
			// posCheckTbl holds pk_auto_increment values from POS rows. Every stored value is
			// false, so get(key, true) returns true exactly when the key is absent.
			final LongSparseArray<Boolean> odooCheckTbl = new LongSparseArray<Boolean>();
			final LongSparseArray<Boolean> posCheckTbl = new LongSparseArray<Boolean>();

			// TODO: All Odoo records are selected. Can be quite
			// a lot depending on local data. Maybe limit to the POS
			// synchronisation period possibility.
			Uri.Builder uriBuilderLocal = localUri.buildUpon();
			uriBuilderLocal.appendQueryParameter(
					"raw", "true");
			Cursor cLocal = resolver.query(uriBuilderLocal.build(), new String[] { "htspos_id" },
					"htspos_id>0" + POSModel.getOdooFilter(), null, null);
			if (cLocal.moveToFirst()) 
			{
				int writeDateIdx = cLocal.getColumnIndex("htspos_id");
				do {
					long syncId = cLocal.getLong(writeDateIdx);
					odooCheckTbl.put(syncId, false);
				} while (cLocal.moveToNext());
			}
			cLocal.close();

			Cursor cPOS = resolver.query(POSModel.getUri(),
					new String[] { "pk_auto_increment" },
					"odoo_id>0" + POSModel.getPOSFilter(), null, null);

			if (cPOS.moveToFirst()) {
				int syncIdx = cPOS.getColumnIndex("pk_auto_increment");
				do {
					long pk_auto_increment = cPOS.getLong(syncIdx);
					posCheckTbl.put(pk_auto_increment, false);
				} while (cPOS.moveToNext());
			}
			
			cPOS.close();

			/*
			 * in first step the records in local DB (no htspos_id)
			 */
			ArrayList<ContentProviderOperation> localOperations = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> posOperations = new ArrayList<ContentProviderOperation>();
			// A local row whose htspos_id has no linked POS partner is removed locally, and the
			// POS row with that key is queued for an odoo_id reset.
			for (int i = 0; i < odooCheckTbl.size(); i++) {
				long odooKey = odooCheckTbl.keyAt(i);
				if (posCheckTbl.get(odooKey, true)) {

					if (POSModel.allowDeleteRecordOnLocal()) 
					{

						// With permanent deletes, the local _id is looked up and deleted through a
						// URI carrying permDel=true. Otherwise the row is only marked inactive,
						// selected by htspos_id.
						if( POSModel.allowPermDeleteRecordOnLocal() )
						{
							Uri.Builder uriBuilderLocalSingle = localUri.buildUpon();
							uriBuilderLocalSingle.appendQueryParameter(
									"raw", "true");
							Uri.Builder uriBuilderLocalDelete = localUri.buildUpon();
							uriBuilderLocalDelete.appendQueryParameter("permDel", "true");
							
							ContentProviderOperation.Builder localDeleteOp;
	
							long odooLocalKey_Id;
							String selectionLocal = "htspos_id=" + String.valueOf(odooKey);
							Cursor cLocalSingle = resolver.query(uriBuilderLocalSingle.build(),
									new String[] { "_id" }, selectionLocal, null,
									null);
							if (cLocalSingle.moveToFirst()) {
								odooLocalKey_Id = cLocalSingle.getLong(0);
								localDeleteOp = ContentProviderOperation
										.newDelete( Uri.withAppendedPath(uriBuilderLocalDelete.build(),"" + odooLocalKey_Id));
							} else {
								localDeleteOp = null;
							}

							localOperations.add(localDeleteOp.build());
							
							cLocalSingle.close();
						}
						else
						{
							ContentValues values = new ContentValues();
							values.put("_is_active", "false");
	
							ContentProviderOperation.Builder uriBuilder = ContentProviderOperation
									.newUpdate(localUri.buildUpon()
											.appendQueryParameter("raw", "true")
											.build());
	
							uriBuilder.withValues(values);
	
							String selectionLocal = "htspos_id=?";
							String[] selectionArgsLocal = { String
									.valueOf(odooKey) };
	
							uriBuilder.withSelection(selectionLocal, selectionArgsLocal);
							localOperations.add(uriBuilder.build());
						}

						Uri.Builder uriBuilder1 = POSModel.getUri().buildUpon();
						uriBuilder1.appendPath("PK");
						uriBuilder1.appendPath(String.valueOf(odooKey));

						ContentValues values1 = new ContentValues();

						// Queued in a separate POS list that is applied only after the local
						// removals succeed with a matching count.
						values1.put("odoo_id", (int) 0);

						posOperations.add(ContentProviderOperation.newUpdate(
								uriBuilder1.build()).withValues(values1).build());
					}
				}
			}

			/*
			 * in second step the records in POS DB (no odoo_id)
			 */
			ArrayList<ContentProviderOperation> POSOperations = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> ODOOOperations = new ArrayList<ContentProviderOperation>();
			// A POS row whose pk is not any local htspos_id is deleted from POS, and local rows
			// still holding that key are set back to htspos_id 0 through a raw_update URI.
			for (int i = 0; i < posCheckTbl.size(); i++) {
				long posKey = posCheckTbl.keyAt(i);
				if (odooCheckTbl.get(posKey, true)
						&& POSModel.allowDeleteRecordOnPOS()) {

					Uri.Builder uriBuilder1 = POSModel.getUri().buildUpon();
					uriBuilder1.appendPath("PK");
					uriBuilder1.appendPath(String.valueOf(posKey));

					POSOperations.add(ContentProviderOperation.newDelete(
							uriBuilder1.build()).build());

					ContentValues values = new ContentValues();
					values.put("htspos_id", (int) 0);

					ContentProviderOperation.Builder uriBuilder = ContentProviderOperation
							.newUpdate(localUri.buildUpon()
									.appendQueryParameter("raw", "true")
									.appendQueryParameter("raw_update", "true")
									.build());

					uriBuilder.withValues(values);

					String selectionLocal = "htspos_id=?";
					String[] selectionArgsLocal = { String.valueOf(posKey) };

					uriBuilder.withSelection(selectionLocal, selectionArgsLocal);

					ODOOOperations.add(uriBuilder.build());
				}
			}

			try {
				// POS deletes run first. The local unlinking runs only when the POS batch returned
				// one result per queued local operation; both lists grow together in the loop
				// above, so the counts agree when the batch completes.
				if( POSOperations.size() > 0 ) {
					ContentResolver localResolver = resolver;
					ContentProviderResult[] resultsOdoo = localResolver.applyBatch("com.velralor.pos.ipc.POSDataProvider",
							POSOperations);
					ContentProviderResult[] resultsLocal;
					if( resultsOdoo.length == ODOOOperations.size() ) 
					{
						resultsLocal = resolver.applyBatch(authorityLocal,
								ODOOOperations);
					}
				}
				
				// Local removals run next, and the POS odoo_id resets follow only when the result
				// count matches. Only this path sets updated to true.
				if( localOperations.size() > 0 ) {
					ContentProviderResult[] resultsPOS = resolver.applyBatch(authorityLocal,
							localOperations);
					ContentProviderResult[] resultsLocal;
					if( resultsPOS.length == posOperations.size() ) 
					{
						ContentResolver PosResolver = resolver;
						resultsLocal = PosResolver.applyBatch("com.velralor.pos.ipc.POSDataProvider",
								posOperations);
						updated = true;
					}
				}

				FileLogger.i(TAG, "Deleting on POS DB, count: "
						+ ODOOOperations.size() + ", Deleting on local DB, count: "
						+ posOperations.size(),
						new Object[] {});
			} catch (Exception e) {
				// A provider failure is logged and reported as no change, even if a batch earlier
				// in this block was already applied.
				OLog.log("ERROR Provider Delete Records");
				updated = false;
			}
		}

		return updated;
	}
	
	/**
	 * Returns -1 for a name missing from the map, the same value Cursor.getColumnIndex returns for
	 * a missing column.
	 */
	private int getColumnIndex(String clmn, HashMap<String, Integer> colIndexes) {
		Integer i = colIndexes.get(clmn);
		if (null != i)
			return i.intValue();

		return -1;
	}

	/**
	 * Positions follow the projection array: for example, {a, b, c} maps a to 0 and c to 2, and a
	 * repeated name keeps its last position. The map is sized to the array with a load factor of
	 * 1.
	 */
	private HashMap<String, Integer> getColumnIndexes(String[] colNames) {
		final int size = colNames.length;
		HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>(
				size, 1);
		for (int i = 0; i < size; ++i) {
			columnIndexes.put(colNames[i], i);
		}
		return columnIndexes;
	}

	/**
	 * Pairs a local _id with its ob_write_date string, stored in the update pass under the row's
	 * htspos_id.
	 */
	class UpdateData {
		public long id;
		public String data;

		public UpdateData(long id, String data) {
			this.id = id;
			this.data = data;
		}
	}
		
	/**
	 * Holds two ids, each with a write date and a remote id.
	 */
	private class M2NDataHolder {
		public long id1;
		public long id2;
		
		public Date writeDate1;
		public Date writeDate2;
		
		public long remote1;
		public long remote2;
		
		public M2NDataHolder(long _id1,Date writeDate1,long remote1, 
				long _id2,Date writeDate2,long remote2) {
			this.id1 = _id1;
			this.id2 = _id2;
			
			this.writeDate1 = writeDate1;
			this.writeDate2 = writeDate2;
			
			this.remote1 = remote1;
			this.remote2 = remote2;
		}
	}
}
