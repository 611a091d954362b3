/*
 * Lists permission types for the loaded services. A loader fetches the services, duplicates by
 * service ID are dropped, and each service ID becomes a PermissionType. The resulting list is
 * handed to the generic list fragment through onResultUpdate.
 */
package com.selrono.controlapp.services;

import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BlackListServicePicker extends GenericListFragment<PermissionType> implements LoaderManager.LoaderCallbacks<List<Service>> {
	private static final String TAG = BlackListServicePicker.class.getSimpleName();

	private static final int LOADER_ID = 101;

	@Override
	protected void loadData(String query) {
		// initLoader reuses a loader already registered under LOADER_ID instead of starting a
		// fresh one.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<List<Service>> onCreateLoader(int id, Bundle args) {
		return new ServicesLoader(getActivity(), null);
	}

	@Override
	public void onLoadFinished(Loader<List<Service>> loader, List<Service> services) {

		services = removeDuplicates(services);

		// A HashSet collects the types, so the list order follows hashing rather than the sorted
		// service order.
		Set<PermissionType> popMenu = new HashSet<>();

		for (Service s : services) {
			PermissionType type = new PermissionType(getActivity(), s.serviceID);
			// Services whose ID produces a type with a null id are left out.
			if (type.id() != null) {
				popMenu.add(type);
			}
		}

		ArrayList<PermissionType> list = new ArrayList<>(popMenu);

		onResultUpdate(list);
	}

	@Override
	public void onLoaderReset(Loader<List<Service>> loader) {
		Log.d(TAG, "onLoaderReset");
	}

	private static ArrayList<Service> removeDuplicates(List<Service> multipleServiceList)
	{
		// The TreeSet keeps only the first service added for each serviceID and sorts the result
		// by ID. For example, two services with the same ID but different zones collapse to one.
		Set<Service> set = new TreeSet<>( new Comparator<Service>() {

			@Override
			public int compare(Service o1, Service o2) {
				return o1.serviceID.compareTo(o2.serviceID);
			}
		});

		set.addAll(multipleServiceList);
		ArrayList<Service> uniqueServiceList = new ArrayList<>(set);

		return uniqueServiceList;
	}
}
