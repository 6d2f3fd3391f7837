/*
 * Shows the prebook screen, whose one button pushes a PreBookingSearchFragment through
 * Global.AddFragment, tagged with that class's name. On resume the app bar title is set to the
 * prebook string, but only when the top back-stack entry carries this class's name.
 */
package com.velrevik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.velrevik.common.Global;
import com.velrevik.visitlog.MainActivity;
import com.velrevik.visitlog.R;

import java.util.Objects;

public class CreatePrebookFragment extends Fragment {
    Context context;
    Button btnSearchPrebook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_prebook, container, false);

        context = getActivity();

        btnSearchPrebook = view.findViewById(R.id.btnSearchPrebook);
        btnSearchPrebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getFragmentManager must be non-null here; requireNonNull throws at once
                // otherwise, before AddFragment runs.
                Global.AddFragment(new PreBookingSearchFragment(), PreBookingSearchFragment.class.getName(), Objects.requireNonNull(getFragmentManager()), true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top entry sits at index count minus one, so with two entries index 1 is read. Its
        // name may be null, which is checked before equals is called on it.
        if (Objects.requireNonNull(getFragmentManager()).getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName() != null) {
            if (Objects.requireNonNull(getFragmentManager()).getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals(CreatePrebookFragment.class.getName()))
                MainActivity.SetAppbar(context, context.getResources().getString(R.string.prebook), true, 0);
        }

    }
}
