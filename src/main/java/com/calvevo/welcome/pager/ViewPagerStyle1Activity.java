/*
 * Runs a welcome pager whose row of seven buttons marks the current page, with next and previous
 * image controls. onCreate builds the pager and buttons, then attaches a page-change listener. On
 * each page change the listener enlarges the current page's button, shrinks the rest, shows a
 * finish icon on index 6 and hides the previous control on index 0. It also records the index in
 * selectedPage, which onClick reads to step one page either way or close the activity after index
 * 6.
 */
package com.calvevo.welcome.pager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lordetor.smiles.R;

public class ViewPagerStyle1Activity extends FragmentActivity implements View.OnClickListener{
	private ViewPagerAdapter 	_adapter;
	private ViewPager 			_mViewPager;
	/**
	 * Mirrors the pager's current item, but only onPageSelected updates it; onClick relies on it
	 * to compute the next or previous index.
	 */
	private int					selectedPage = 0;
	private Button				_btn1, _btn2, _btn3, _btn4, _btn5, _btn6, _btn7;
	private ImageView			nextButton;
	private ImageView			prevImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_main);
		setUpView();
		// Must follow setUpView, because the listener uses prevImage, nextButton and the buttons
		// that initButton assigns.
		setTab();
	}
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		_adapter    = new ViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		// No listener exists yet, so this fires no onPageSelected; initButton sets the page-0 look
		// by hand instead.
		_mViewPager.setCurrentItem(0);
		initButton();
		
	}
	private void setTab() {


		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				btnAction(position);
				selectedPage = position;
				if(position==0){
					prevImage.setVisibility(View.INVISIBLE);
				}
				else{
					prevImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Each case sizes the button for that index to 15 by 15 and the other six to 10 by 10, so only
	 * one button stands out. For example, index 2 enlarges _btn3. An index outside 0 to 6 reaches
	 * default and changes nothing.
	 */
	private void btnAction(int action){
		switch (action) {
		case 0:
			setButton(_btn1, "", 15, 15);
			setButton(_btn2, "", 10, 10);
			setButton(_btn3, "", 10, 10);
			setButton(_btn4, "", 10, 10);
			setButton(_btn5, "", 10, 10);
			setButton(_btn6, "", 10, 10);
			setButton(_btn7, "", 10, 10);
			nextButton.setImageResource(R.drawable.next_icn);
			break;
		case 1:
			setButton(_btn2, "", 15, 15);
			setButton(_btn1, "", 10, 10);
			setButton(_btn3, "", 10, 10);
			setButton(_btn4, "", 10, 10);
			setButton(_btn5, "", 10, 10);
			setButton(_btn6, "", 10, 10);
			setButton(_btn7, "", 10, 10);
			nextButton.setImageResource(R.drawable.next_icn);
			break;
		case 2:
			setButton(_btn3, "", 15, 15);
			setButton(_btn2, "", 10, 10);
			setButton(_btn1, "", 10, 10);
			setButton(_btn4, "", 10, 10);
			setButton(_btn5, "", 10, 10);
			setButton(_btn6, "", 10, 10);
			setButton(_btn7, "", 10, 10);
			nextButton.setImageResource(R.drawable.next_icn);
			break;
		case 3:
			setButton(_btn4, "", 15, 15);
			setButton(_btn3, "", 10, 10);
			setButton(_btn2, "", 10, 10);
			setButton(_btn1, "", 10, 10);
			setButton(_btn5, "", 10, 10);
			setButton(_btn6, "", 10, 10);
			setButton(_btn7, "", 10, 10);
			nextButton.setImageResource(R.drawable.next_icn);
			break;
		case 4:
			setButton(_btn5, "", 15, 15);
			setButton(_btn2, "", 10, 10);
			setButton(_btn3, "", 10, 10);
			setButton(_btn4, "", 10, 10);
			setButton(_btn1, "", 10, 10);
			setButton(_btn6, "", 10, 10);
			setButton(_btn7, "", 10, 10);
			nextButton.setImageResource(R.drawable.next_icn);
			break;
		case 5:
			setButton(_btn6, "", 15, 15);
			setButton(_btn2, "", 10, 10);
			setButton(_btn3, "", 10, 10);
			setButton(_btn4, "", 10, 10);
			setButton(_btn5, "", 10, 10);
			setButton(_btn1, "", 10, 10);
			setButton(_btn7, "", 10, 10);
			nextButton.setImageResource(R.drawable.next_icn);
			break;
		case 6:
			setButton(_btn7, "", 15, 15);
			setButton(_btn2, "", 10, 10);
			setButton(_btn3, "", 10, 10);
			setButton(_btn4, "", 10, 10);
			setButton(_btn5, "", 10, 10);
			setButton(_btn6, "", 10, 10);
			setButton(_btn1, "", 10, 10);
			// Index 6 is the only case with the finish icon, matching onClick, which closes the
			// activity from that index.
			nextButton.setImageResource(R.drawable.finish);
			break;

		default:
			break;
		}
	}
	private void initButton(){
		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);
		_btn4 = (Button) findViewById(R.id.btn4);
		_btn5 = (Button) findViewById(R.id.btn5);
		_btn6 = (Button) findViewById(R.id.btn6);
		_btn7 = (Button) findViewById(R.id.btn7);
		// Repeats btnAction(0) so the first screen matches page 0 before any page event arrives.
		setButton(_btn1, "", 15, 15);
		setButton(_btn2, "", 10, 10);
		setButton(_btn3, "", 10, 10);
		setButton(_btn4, "", 10, 10);
		setButton(_btn5, "", 10, 10);
		setButton(_btn6, "", 10, 10);
		setButton(_btn7, "", 10, 10);

		nextButton = (ImageView) findViewById(R.id.nextImage);
		nextButton.setOnClickListener(this);
		prevImage = (ImageView) findViewById(R.id.prevImage);
		prevImage.setOnClickListener(this);
		// Hidden from the start because the pager opens on index 0.
		prevImage.setVisibility(View.INVISIBLE);
	}
	private void setButton(Button btn, String text, int h, int w){
		btn.setWidth(w);
		btn.setHeight(h);
		btn.setText(text);
	}
	@Override
	public void onClick(View v) {
		if(v == nextButton){
			// From index 6, a tap finishes the activity instead of requesting index 7.
			if(selectedPage < 6){
				_mViewPager.setCurrentItem(selectedPage + 1);
			}
			else{
				finish();
			}
		}
		else if(v == prevImage){
			if(selectedPage != 0){
				_mViewPager.setCurrentItem(selectedPage - 1);
			}
		}
	}

}
