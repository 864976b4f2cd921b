/*
 * A two-wheel province and city picker fed from category rows in the local database. loadProvinces
 * fills the province wheel from the root categories. updateCities loads the children of the
 * current province into the city wheel and caches them in cityMap under the province name.
 * updateSelectedCity picks the city at the wheel's index in that array. Wheel change events drive
 * these updates through onChanged, and the confirm button shows the current pair in a toast.
 */
package com.zenlefen.car.acts.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.raltedor.ioc.core.annotation.ContentView;
import com.zenlefen.car.R;
import com.zenlefen.car.base.BaseActivity;
import com.zenlefen.car.business.LocalDbUtils;
import com.zenlefen.car.model.DBEntity;
import com.zenlefen.car.widget.WheelView;
import com.zenlefen.car.widget.adapter.ArrayWheelAdapter;
import com.zenlefen.car.widget.OnWheelChangedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName: CityWheelActivity
 * Description: 地址选择 
 */

@ContentView(R.layout.activity_city_wheel)
public class CityWheelActivity extends BaseActivity
        implements View.OnClickListener, OnWheelChangedListener {

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button confirmButton;


    /**
     * Stays null when no root rows exist. In that case neither wheel is filled.
     */
    protected DBEntity[] provinces;

    /**
     * Keyed by province name. Each visit to a province rewrites its entry with a freshly loaded
     * array.
     */
    protected Map<String, DBEntity[]> cityMap = new HashMap<>();

    protected DBEntity selectedProvince;

    protected DBEntity selectedCity;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        // Runs after the listeners are attached. The first fill is triggered directly by
        // updateCities, not by a change event.
        loadProvinces();
    }

    private void initViews() {
        provinceWheel = findViewById(R.id.id_province);
        cityWheel = findViewById(R.id.id_city);
        confirmButton = findViewById(R.id.btn_confirm);
    }
    private void setListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        confirmButton.setOnClickListener(this);
    }
    private void loadProvinces() {
        // 读取一级分类
        List<DBEntity> root = LocalDbUtils.getRootCategories(this);
        // With no root rows both wheels stay empty and both selections stay null, so confirm does
        // nothing.
        if (root == null || root.isEmpty()) {
            return;
        }
        // Copies the rows into an array for ArrayWheelAdapter.
        provinces = new DBEntity[root.size()];
        for (int i = 0; i < root.size(); i++) {
            provinces[i] = root.get(i);
        }
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(this, provinces));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        // Fills the city wheel for the province the wheel currently shows.
        updateCities();
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The same listener serves both wheels, so the wheel is identified by reference.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateSelectedCity();
        }
    }

    private void updateCities() {

        int current = provinceWheel.getCurrentItem();
        selectedProvince = provinces[current];
        // 读取二三级分类   或二级城市
        List<DBEntity> child = LocalDbUtils.listChildCategories(this,selectedProvince.getNid()+"");
        // When the result is null, the city wheel and selectedCity keep what the previous province
        // set.
        if (child!= null) {//无城市信息不更新
            DBEntity[] cities  = new DBEntity[child.size()];
            for (int i = 0; i <child.size() ; i++) {
                cities[i] = child.get(i);
            }
            cityMap.put(selectedProvince.getName(), cities);
            cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
            // Resets to 0 so the index fits the new array. For example, index 5 from a province
            // with 8 cities would be out of range for one with 3.
            cityWheel.setCurrentItem(0);

            updateSelectedCity();
        }
    }

    private void updateSelectedCity() {
        // The lookup uses the current province name and the city wheel's index into the array
        // stored for it. A province whose cities did not load, or that has none, selects no city.
        DBEntity[] cities = cityMap.get(selectedProvince.getName());
        selectedCity = cities == null || cities.length == 0 ? null : cities[cityWheel.getCurrentItem()];    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_confirm:
            showSelection();
            break;
        default:
            break;
        }
    }

    private void showSelection() {
        // Nothing is selected while no province, or no city of it, has loaded.
        if (selectedProvince == null || selectedCity == null) return;
        Toast.makeText(this, "当前选中:" + selectedProvince.getName() + ","
                + selectedCity.getName(), Toast.LENGTH_SHORT).show();
    }
}
