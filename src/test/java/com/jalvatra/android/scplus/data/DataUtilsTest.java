/*
 * Checks DataUtils against the same backend stub: a fetch is saved and returned, a file younger
 * than maxAge blocks a refetch, an empty or failed answer keeps the old file, and repeated reads
 * do not leak file descriptors.
 */
package com.jalvatra.android.scplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvatra.android.scplus.MainActivityTest;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

	@Test
	public void refreshDataIfNeededGuardaLaRespuestaYRespetaSuEdad() throws Exception {
		// Started here rather than in a @Before and stopped in finally, so the stub dies even when
		// an assertion fails.
		Process backend = MainActivityTest.arrancarBackend();
		try {
			Context context = RuntimeEnvironment.getApplication();
			String url = System.getProperty("scplus.base_url") + "getData?user=ana";
			// The first call stores the answer in DATA_FILE.
			JSONObject articulos = DataUtils.refreshDataIfNeeded(context, url, DataUtils.DATA_FILE, 3600);
			assertEquals(3, articulos.getJSONArray("RESULTS").length());
			assertEquals(articulos.toString(), DataUtils.getLocalData(context, DataUtils.DATA_FILE).toString());
			// The file is younger than maxAge, so nothing is fetched.
			assertNull(DataUtils.refreshDataIfNeeded(context, url, DataUtils.DATA_FILE, 3600));
			// An empty RESULTS, or a failed request, keeps the old file.
			assertNull(DataUtils.refreshDataIfNeeded(context, url + "&search=ninguno", DataUtils.DATA_FILE, 0));
			// A maxAge of 0 forces a fetch; the unknown path fails.
			assertNull(DataUtils.refreshDataIfNeeded(context, url.replace("getData", "noExiste"), DataUtils.DATA_FILE, 0));
			assertEquals(articulos.toString(), DataUtils.getLocalData(context, DataUtils.DATA_FILE).toString());
			// Each read closes the file it opens.
			int abiertos = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 100; i++) {
				DataUtils.getLocalData(context, DataUtils.DATA_FILE);
			}
			assertTrue(new File("/proc/self/fd").list().length < abiertos + 50);
		} finally {
			backend.destroy();
		}
	}
}
