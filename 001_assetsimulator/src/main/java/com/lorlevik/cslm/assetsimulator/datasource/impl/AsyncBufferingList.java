package com.lorlevik.cslm.assetsimulator.datasource.impl;

import com.lorlevik.cslm.assetsimulator.datasource.DataFetchException;
import com.lorlevik.cslm.assetsimulator.datasource.DataListSource;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A list buffer object that manages a buffer of data points fetched from a {@link DataListSource}.
 * 
 * <p>The first call to {@link AsyncBufferingList#initialize()} or {@link AsyncBufferingList#getNext()}
 * starts a filler task asynchronously to fetch an initial batch of data points from the data source.</p>
 * 
 * <p>There are two lists that hold data points fetched from the data source: an active list and a
 * buffer list. When the caller requests a data point via {@link AsyncBufferingList#getNext()} , an item
 * is removed from the active list. If no items exist in the active list, then it will be refilled from 
 * the buffer, if possible. If the buffer is empty, then the caller waits for the filler task to complete.
 * Once it completes, the active list will be populated from the buffer. Whenever the combined size of
 * both lists drops below the minimum safe size, another filler task is started.</p>
 * 
 * <p>If at any time a filler task fails and throws an exception (exception occurs communicating
 * with the data source), the list is marked as needing initialization, so the next call to getNext()
 * will start a new filler task.</p>
 * 
 * <p>A DataBufferingException is thrown by getNext() when a filler task fails for reasons other than
 * a {@link DataFetchException}.</p>
 */
public class AsyncBufferingList<T> {
	private static final Logger log = LoggerFactory.getLogger(AsyncBufferingList.class);
	
	private DataListSource<T> dataListSource;
	
	/** The minimum number of data points the manager will try to keep in the queue once it is
	 *  filled for the first time. If the queue size drops below this value, then the queue will
	 *  be refilled. */
	private int minSafeDataSize;
	
	/**
	 * The number of data points the manager will try to fill the queue with each time it refills
	 * it. The queue will never be filled beyond this size.
	 */
	private int maxDataSize;
	
	/** Flag to indicate whether the queue needs to be initialized (or re-initialized after becoming
	 *  empty due to a failure to refill it). */
	private boolean needsInitialize;
	
	/**
	 * The active queue of data points containing unused data.
	 */
	private LinkedList<T> activeList;
	
	/**
	 * The buffer queue that will be used to replace the active list when activeList becomes empty.
	 * The synchronization lock bufferWriteLock should always be obtained when writing to this list.
	 */
	private LinkedList<T> buffer;
	
	/**
	 * The current (or last run) data buffer filler task.
	 */
	private FutureTask<?> refiller;
	
	/**
	 * The lock guarding the buffer list. This lock should always be obtained to write to the buffer
	 * list; i.e., to fill it or to replace it. The current implementation always holds this object
	 * when the buffer list has new items added.
	 */
	private Object bufferWriteLock = new Object();
	
	/**
	 * Creates an instance of an asynchronous buffering list data source. No data is fetched until
	 * the instance is initialized.
	 * 
	 * @param dataListSource The source from which data sets will be fetched.
	 * @param minSafeDataSize The minimum number of items in the instances lists that triggers
	 * 						the buffer list to be refilled.
	 * @param maxDataSize The maximum number of items to fill the buffer list with on each
	 * 						filling iteration.
	 */
	public AsyncBufferingList(DataListSource<T> dataListSource, int minSafeDataSize, int maxDataSize) {
		this.dataListSource = dataListSource;
		this.minSafeDataSize = minSafeDataSize;
		this.maxDataSize = maxDataSize;
		
		this.needsInitialize = true;
		this.activeList = new LinkedList<>();
		this.buffer = new LinkedList<>();
		this.refiller = null;
	}
	
	/**
	 * Retrieves the next item from this data source's active list. If the list is empty, the buffer
	 * list will be checked. If it is not empty, its items will be transferred to the active list.
	 * If the buffer list is empty, the caller first waits for the filler task to fill the buffer list
	 * and then loads its items into the active list.
	 * 
	 * @return The next data item.
	 * @throws DataFetchException if one of the data buffer filler tasks fails to execute properly.
	 *         see {@link AsyncBufferingList#fillBuffer()} for details.
	 */
	public synchronized T getNext() throws DataFetchException {
		// Captured before initialize() clears the flag, so the empty-buffer branch can tell the
		// first fill from a buffer that ran dry while running.
		boolean neededInitialize = this.needsInitialize;
		
		if (this.needsInitialize) {
			// Also restarts fetching after a failed refill, because failRefiller set the flag
			// again.
			this.initialize();
		}
		
		if (this.activeList.isEmpty()) {
			if (this.buffer.isEmpty()) {
				log.debug("Waiting for buffer to be refilled");
				// Blocks until the filler task ends. A failed task throws here and leaves
				// needsInitialize set, so the next call starts a new task.
				this.waitForRefiller();
				log.debug("Buffer was refilled");
				if (!neededInitialize) {
					// If this is not the initial fill (i.e., buffer is empty but queue is already running), then this is not desired.
					log.warn("A data buffer was emptied, consider increasing the minimum size");
				}
			}

			// The buffer is swapped rather than copied. The active list takes every buffered item
			// at once, and a running filler task adds to the fresh empty list under the same lock.
			synchronized (this.bufferWriteLock) {
				this.activeList = this.buffer;
				this.buffer = new LinkedList<>();
			}
			
			// Waiting here is needed only when the swap brought no items. With items at hand a
			// running task is left to finish, and the isDone check below starts the next fill later.
			if (this.activeList.isEmpty()) {
				this.waitForRefiller();
			}
		}
		
		// Throws NoSuchElementException if the swap left the active list empty, for example when
		// the source returned no items.
		T result = this.activeList.removeFirst();
		
		// A new filler task starts only after the previous one has finished, so at most one task
		// runs at a time. For example, with min 30 and 29 items left, a refill is started.
		if (this.refiller.isDone() && this.size() < this.minSafeDataSize) {
			this.fillBuffer();
		}
		
		return result;
	}
	
	/**
	 * <p>Runs the first buffer filler task to initialize this instance. If this instance is already
	 * initialized, then this method does nothing.</p>
	 * 
	 * <p>Calling this method right after creating an instance starts fetching data before the
	 * first call to {@link AsyncBufferingList#getNext()}.</p>
	 * 
	 * @return null if the instance is already initialized, otherwise the initial buffer filler
	 *         task will be returned.
	 */
	public synchronized Future<?> initialize() {
		Future<?> result = null;
		// Clearing the flag before starting the task makes repeated calls return null instead of
		// starting more tasks.
		if (this.needsInitialize) {
			this.needsInitialize = false;
			result = this.fillBuffer();
		}
		
		return result;
	}
	
	/**
	 * Fill the buffer list. When this method is called the first time, the buffer list
	 * will always be empty. Therefore its whole size must be filled (maximum size).
	 * When called after the initial filling, the buffer may have some remaining data
	 * points; therefore, only what is necessary to fill the list to its maximum size
	 * is attempted. If the buffer is still at maximum size, then no new data points will
	 * be fetched and the buffer left as it is.
	 * 
	 * @return The Future representing the task that was started to run the fill.
	 */
	private FutureTask<?> fillBuffer() {
		this.refiller = new FutureTask<>(() -> {
			// Computed when the task runs, not when it is created, so items taken in between are
			// counted. For example, max 60 with 25 items held requests 35.
			int refillSize = this.maxDataSize - size();
			// At or above maxDataSize nothing is fetched, and the task completes without adding
			// data.
			if (refillSize > 0) {
				// Exceptions from getData, including DataFetchException, are captured by the
				// FutureTask and rethrown inside an ExecutionException by get() in
				// waitForRefiller.
				List<T> data = dataListSource.getData(refillSize);
				synchronized (this.bufferWriteLock) {
					buffer.addAll(data);
				}
			}
			return null;
		});

		// Each fill runs on a newly created thread rather than an executor.
		new Thread(this.refiller).start();

		return this.refiller;
	}
	
	/**
	 * Waits for the current filler task to finish. On any failure the buffer is marked as
	 * needing initialization, so the next call to {@link AsyncBufferingList#getNext()}
	 * starts a new filler task.
	 * 
	 * @throws DataFetchException if the filler task failed with a
	 *         {@link com.lorlevik.cslm.assetsimulator.datasource.DataFetchException}, which is
	 *         thrown as is.
	 * @throws DataBufferingException if the wait was interrupted or the filler task failed
	 *         with any other exception.
	 */
	private void waitForRefiller() throws DataFetchException {
		try {
			this.refiller.get();
		} catch (InterruptedException ie) {
			// Both failure paths mark the list for reinitialization before throwing, so the next
			// getNext starts a fresh filler task.
			failRefiller(ie.getMessage());
			throw new DataBufferingException(ie);
		} catch (ExecutionException ee) {
			failRefiller(ee.getMessage());
			// Unwraps the source's own checked exception so callers see it unchanged. Any other
			// cause becomes the unchecked DataBufferingException.
			if (ee.getCause() instanceof DataFetchException) {
				throw (DataFetchException) ee.getCause();
			} else {
				throw new DataBufferingException(ee.getCause());
			}
		}
	}
	
	/**
	 * Call after refiller failure to mark the buffer as needing initialization.
	 * @param message Additional information to log in debug about the failure cause.
	 */
	private void failRefiller(String message) {
		log.debug("Failed to refill a data buffer: " + message);
		this.needsInitialize = true;
	}
	
	/**
	 * Returns the size of both the active and buffer lists combined.
	 * When this method is called by getNext() or fillBuffer(), the instance is already locked by
	 * the caller. When it is called by the filler task, only one filler task is expected to run at
	 * a time, so the buffer list is never written by more than one thread at the same time.
	 * 
	 * @return The size of the fully buffered data set.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
	private int size() {
		return this.activeList.size() + this.buffer.size();
	}
}
