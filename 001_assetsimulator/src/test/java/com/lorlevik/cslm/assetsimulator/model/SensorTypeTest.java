/*
 * Checks that a started sensor type keeps updating its sensors when another sensor for that type
 * is built on a second thread while an update pass is blocked inside a read.
 */
package com.lorlevik.cslm.assetsimulator.model;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class SensorTypeTest {
	
	@Test
	void keepsUpdatingWhenASensorIsCreatedDuringAnUpdatePass() throws Exception {
		SensorType temp = new SensorType("Temp", 20, "n", "a");
		Asset main = new Asset("Main", new AssetType(), false);
		CountDownLatch reading = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The first supplier signals that a pass has reached it, then blocks until released, which
		// holds that pass open.
		new Sensor(main, temp, () -> {
			reading.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return 1.0;
		}, () -> 2.0);
		temp.start();
		try {
			// The first pass is held inside the first sensor's read while a second sensor is created.
			assertTrue(reading.await(5, SECONDS));
			AtomicReference<Sensor> added = new AtomicReference<>();
			Thread creator = new Thread(() -> added.set(new Sensor(new Asset("Other", new AssetType(), false), temp, () -> 3.0, () -> 4.0)));
			creator.start();
			// The bounded join lets the constructor either finish or block on the open pass; the
			// unbounded join after the release covers both cases.
			creator.join(200);
			release.countDown();
			creator.join();
			
			long deadline = System.currentTimeMillis() + 5000;
			// Polls for up to five seconds, because the new sensor only gets a value on a later
			// pass.
			while (added.get().getState().getValue() == null && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertTrue(added.get().getState().getValue() != null, "the timer stopped updating the sensor type");
		} finally {
			// Stops the background updates even when an assertion fails.
			temp.stop();
		}
	}
}
