/*
 * Builds the shop home screen: an image slider, a scrolling line of winner notices, a grid of hot
 * items and a paged product grid sorted by the checked top tab. initData sends four server
 * requests, and every reply comes back through mHandler, which tells them apart by msg.arg2 and
 * fills the shared arrays json_list, arrProduct and arrHot that the two adapters read. The slide
 * reply starts a loop on the second handler that moves the slider every 3000 ms. Pull-down reloads
 * product page 1, and pull-up asks for the page held in nThisPage.
 */
package com.sollenix.duobao.view.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.Dralalia.widget.bclSlideView;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.DisplayImage;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.bask.BaskActivity;
import com.sollenix.duobao.view.lists.ProjectInfoActivity;
import com.sollenix.duobao.view.main.BaseSwitchFragment;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.product.ProductListActivity;
import com.sollenix.duobao.view.product.ProductMenuListActivity;
import com.sollenix.duobao.view.product.ProductSearchActivity;
import com.sollenix.duobao.view.setting.QuestionActivity;
import com.sollenix.duobao.view.user.signin.SignInActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseSwitchFragment {

	/**
	 * Set in initView. The slide reply fills it, and the slider handler moves it.
	 */
	bclSlideView slide_view_;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the slider loop with the view. onActivityCreated loads the slides again when the
		// view comes back, and their reply starts a new loop.
		handler.removeMessages(0);
	}

	/**
	 * Queues the next slider advance on message 0, 3000 ms from now. The handler queues it again
	 * after each advance, so each queued message drives one ongoing loop until the view is
	 * destroyed.
	 */
	private void changePage() {
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * Slide entries from the latest slide reply. The slider handler does nothing while this is
	 * null or empty, and page clicks pass it to gotoUrl.
	 */
	private JSONArray json_list;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (json_list == null)
					return;
				if (json_list.length() <= 0)
					return;
			} catch (Exception e) {
				return;
			}
			try {
				// Wraps after the last slide. With 4 slides, 0→1→2→3 and then back to 0. A failure
				// here is only printed, so the next advance is still queued below.
				int nListSize = slide_view_.getList().size();
				int nCurrentItem = slide_view_.getViewPager().getCurrentItem();
				if ((nListSize - 1) == nCurrentItem) {
					slide_view_.getViewPager().setCurrentItem(0);
				} else {
					slide_view_.getViewPager().setCurrentItem((nCurrentItem + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			changePage();
		}
	};

	/**
	 * Page size sent as _limit with each product request.
	 */
	final int limit = 10;
	/**
	 * Number of the next product page to ask for. A reset request sets it to 1, and each product
	 * reply adds one.
	 */
	int nThisPage = 1;
	/**
	 * Hands on only the reply to the latest list request.
	 */
	LatestRequest mLatestRequest = new LatestRequest();

	/**
	 * An offset of 1 or less restarts paging, so the reply replaces the list instead of adding to
	 * it. Any other offset is sent as the page number as it is.
	 */
	public void loadProductData(int offset) {
		try {
			if (offset <= 1)
				nThisPage = 1;
			JSONObject arrData = null;
			try {
				arrData = new JSONObject();
				int _order = 0;
				// Maps the checked top tab to the _order value sent: tab 1 to 2, tab 2 to 4, tab 3
				// to 5, tab 4 to 3. With no known tab checked, _order stays 0.
				switch (home_top_menu.getCheckedRadioButtonId()) {
				case R.id.home_top_menu_1:
					_order = 2;
					break;
				case R.id.home_top_menu_2:
					_order = 4;
					break;
				case R.id.home_top_menu_3:
					_order = 5;
					break;
				case R.id.home_top_menu_4:
					_order = 3;
					break;

				default:
					break;
				}
				arrData.put("_cid", 0); // 商品分类
				arrData.put("_bid", 0); // 商品品牌
				arrData.put("_order", _order); // 排序
				arrData.put("_page", offset); // 页码
				arrData.put("_limit", limit); // 每页多少条
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If building the JSON failed, arrData may be part-filled or null. It is still sent.
			ClientParams params = new ClientParams(20020, arrData);
			// A reply to an earlier request still pending is dropped.
			InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The hot reply always replaces arrHot as a whole, so no paging state is kept.
	 */
	public void loadHotData() {
		try {
			ClientParams params = new ClientParams(21002, null);
			InterfaceUtil.postServer(params, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the layout, caches the views that the reply handler and adapters use, and wires
	 * every click and pull listener. No data is loaded here; initData does that after the activity
	 * is created.
	 */
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(R.layout.fragment_home, container, false);
		View back = contentView.findViewById(R.id.but_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTool().startActivity(ProductSearchActivity.class);
			}
		});
		TextView text_tit = (TextView) contentView.findViewById(R.id.text_tit);
		text_tit.setText(getActivity().getResources().getString(R.string.app_name));

		/* 获取顶部菜单 */
		home_top_menu = (RadioGroup) contentView.findViewById(R.id.home_top_menu);
		but_left_img = (ImageView) contentView.findViewById(R.id.but_left_img);
		home_top_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Empties the list before reloading, so rows sorted the old way vanish at once.
				// The reload with 1 also resets nThisPage.
				if (mProductAdapter != null) {
					arrProduct = new JSONArray();
					mProductAdapter.notifyDataSetChanged();
				}
				loadProductData(1);

			}
		});

		/* 晒单 */
		contentView.findViewById(R.id.menu_bask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTool().startActivity(BaskActivity.class);
			}
		});
		/* 常见问题 */
		contentView.findViewById(R.id.menu_question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTool().startActivity(QuestionActivity.class);
			}
		});
		/* 签到 */
		contentView.findViewById(R.id.menu_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTool().startActivity(SignInActivity.class);
			}
		});
		/* 全部商品 */
		contentView.findViewById(R.id.menu_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getTool().startActivity(ProductMenuListActivity.class);
			}
		});
		/* 热门标记更多 */
		contentView.findViewById(R.id.home_hot_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject mData = new JSONObject();
					mData.put("name", "全部商品");
					mData.put("cateid", 0);
					getTool().startActivity(ProductListActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* 整个滚动 */
		mPullToRefreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.mPullToRefreshScrollView);
		// BOTH lets the outer scroll view take both pull directions. The two grids are set to
		// DISABLED below, so only this view starts refreshes.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		/* 广告条 */
		slide_view_ = (bclSlideView) contentView.findViewById(R.id.slide_view);
		/* 商品列表 */
		mProductList = (PullToRefreshGridView) contentView.findViewById(R.id.mPullToRefreshGridView);
		mProductList.setMode(PullToRefreshBase.Mode.DISABLED);
		mHotList = (PullToRefreshGridView) contentView.findViewById(R.id.mHotGridView);
		mHotList.setMode(PullToRefreshBase.Mode.DISABLED);

		/* 播报 */
		vsText = (ViewFlipper) contentView.findViewById(R.id.flipper_text);

		/* 热门点击 */
		AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// The item object is turned into a string and parsed again, so the started
					// screen gets its own JSONObject.
					JSONObject mData = new JSONObject(arg0.getItemAtPosition(arg2).toString());
					getTool().startActivity(ProjectInfoActivity.class, mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mHotList.setOnItemClickListener(mItemClickListener);

		/* 下拉，上拉 */
		PullToRefreshBase.OnRefreshListener2<ScrollView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadProductData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Asks for nThisPage, which the last product reply already moved past the page it
				// loaded.
				loadProductData(nThisPage);
			}
		};
		mPullToRefreshScrollView.setOnRefreshListener(mOnRefreshListener2);
		// Swaps the left header slot to a search icon and hides its text. The whole header button
		// opens product search.
		but_left_img.setImageResource(R.drawable.home_search);
		contentView.findViewById(R.id.but_left_txt).setVisibility(View.INVISIBLE);
		return contentView;
	}

	RadioGroup home_top_menu;
	private ImageView but_left_img;

	@Override
	public void initData() {
		loadProductData(1);
		loadHotData();

		/* 广告条 */
		ClientParams paramsTotle = new ClientParams(20000, null);
		InterfaceUtil.postServer(paramsTotle, mHandler);

		JSONObject mParam = null;
		try {
			mParam = new JSONObject();
			// Sent as the only parameter of the notice request.
			mParam.put("_showtime", "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		InterfaceUtil.postServer(new ClientParams(21000, mParam), mHandler);
	}

	MyAdapter mProductAdapter;
	HotAdapter mHotAdapter;
	PullToRefreshScrollView mPullToRefreshScrollView;
	PullToRefreshGridView mProductList;
	PullToRefreshGridView mHotList;
	ViewFlipper vsText; /* 广告播报 */
	private JSONArray arrProduct;
	private JSONArray arrHot;

	/**
	 * Handles the replies to all four requests. Each message first ends any pull refresh still
	 * showing. Only what == 1 with arg1 == 1 reaches the data branches; any other value shows
	 * msg.obj as a message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			/* 下拉更新完成 */
			try {
				if (mProductList != null) {
					mProductList.onRefreshComplete();
				}
				if (mPullToRefreshScrollView != null) {
					mPullToRefreshScrollView.onRefreshComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					if (msg.arg2 == 20000) {
						/* 刷新广告条 */
						try {
							JSONObject mData = new JSONObject(msg.obj.toString());
							json_list = mData.getJSONArray("slide");
							// An entry without img leaves a null in its place, so the image array
							// still lines up with json_list for click positions.
							String[] image = new String[json_list.length()];
							for (int i = 0; i < json_list.length(); i++) {
								JSONObject jsonObject = json_list.getJSONObject(i);
								try {
									image[i] = jsonObject.get("img").toString();
								} catch (Exception e) {
								}
							}
							slide_view_.setonPageChanged(new bclSlideView.Listener() {
								@Override public void onPageSelected(int arg0) {
								}
								@Override public void onPageClick(int arg0) {
									gotoUrl(json_list, arg0);
								}
							});
							slide_view_.Create(image, 10, -1, -1);

							// Drops any advance still queued before starting a new loop. Without
							// this, a second slide reply would run two loops, and the slider would
							// move twice every 3000 ms.
							if (handler != null)
								handler.removeMessages(0);
							if (json_list.length() > 0) {
								changePage();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (msg.arg2 == 20020) {
						try {
							// Page 1 replaces the list, and later pages are added to it. For
							// example, the first load gets page 1 and sets nThisPage to 2; a
							// pull-up then asks for page 2, adds it, and sets nThisPage to 3.
							if (nThisPage == 1) {
								arrProduct = StringUtils.parseString2Array(msg.obj.toString());
							} else {
								arrProduct = StringUtils.putJson2Array(arrProduct, msg.obj.toString());
							}
							nThisPage++;
							// The adapter is made only once arrProduct holds data, since getCount
							// reads it with no null check.
							if (mProductAdapter == null) {
								mProductAdapter = new MyAdapter(getActivity());
								mProductList.setAdapter(mProductAdapter);
							} else {
								mProductAdapter.notifyDataSetChanged();
							}

							// Sizes the grid from its children after each change, passing 2 here
							// and 3 for the hot grid.
							ViewUtils.setListViewHeightBasedOnChildren(mProductList, mProductAdapter, 2);
						} catch (Exception e) {
						}
					} else if (msg.arg2 == 21002) {
						try {
							// The hot grid is sized before notifyDataSetChanged runs, but arrHot
							// is already replaced, so both see the new data.
							arrHot = StringUtils.parseString2Array(msg.obj.toString());
							if (mHotAdapter == null) {
								mHotAdapter = new HotAdapter(getActivity());
								mHotList.setAdapter(mHotAdapter);
							}
							ViewUtils.setListViewHeightBasedOnChildren(mHotList, mHotAdapter, 3);
							mHotAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (msg.arg2 == 21000) {
						try {
							// This local list hides the json_list field, so notice replies leave
							// the slide data untouched.
							final JSONArray json_list = StringUtils.parseString2Array(msg.obj.toString());
							// Clears old notices so that a repeat reply does not add a second copy
							// of each one.
							vsText.removeAllViews();
							for (int i = 0; i < json_list.length(); i++) {
								View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_add_flip, null);
								final JSONObject mJson = json_list.getJSONObject(i);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											getTool().startActivity(ProjectInfoActivity.class, mJson);
										} catch (Exception e) {
										}
									}
								});
								TextView tv = (TextView) view.findViewById(R.id.flip_txt);
								// Shows the user name in blue, followed by the item title. Both
								// are read from the same entry that the click opens.
								tv.setText(Html.fromHtml("恭喜<font color='#56a4f2'>" + json_list.getJSONObject(i).getString("user")
										+ "</font>获得" + json_list.getJSONObject(i).getString("title")));
								vsText.addView(view);
							}
							vsText.setInAnimation(getActivity(), R.anim.text_push_up_in);
							vsText.setOutAnimation(getActivity(), R.anim.text_push_up_out);
							vsText.startFlipping();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Mess.show(msg.obj.toString());
				}
			} else {
				Mess.show(msg.obj.toString());
			}
		};
	};

	/**
	 * Backs the product grid from arrProduct. Each bind sets the image, title and progress, and
	 * attaches fresh click handlers.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arrProduct.length();
		}

		public Object getItem(int position) {
			Object object = null;
			try {
				object = arrProduct.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		public long getItemId(int position) {
			// Every row reports id 0, so nothing here may rely on item ids.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_home_list, null);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_3 = (TextView) convertView.findViewById(R.id.item_3);
				holder.item_4 = (ProgressBar) convertView.findViewById(R.id.item_4);
				holder.item_5 = (ImageView) convertView.findViewById(R.id.item_5);
				holder.item_top = convertView.findViewById(R.id.item_top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				DisplayImage.displayImage(arrProduct.getJSONObject(position).get("thumb").toString(), holder.item_1);
				holder.item_2.setText(arrProduct.getJSONObject(position).get("title").toString());
				// Progress is joined people over total people, as a percentage. With 30 of 120, it
				// is 30/120×100 = 25, shown as the text and the bar value 25.
				// StringUtils.parseDouble gets the value with 2.
				double nTender = Double.parseDouble(arrProduct.getJSONObject(position).get("canyurenshu").toString());
				double nTotle = Double.parseDouble(arrProduct.getJSONObject(position).get("zongrenshu").toString());
				double dProgress = StringUtils.parseDouble((nTender / nTotle) * 100, 2);
				holder.item_3.setText(dProgress + "%");
				holder.item_4.setProgress((int) dProgress);
				// Listeners are set again on each bind, so a recycled row acts on its current
				// position, not the one it was first made for.
				int nThisPosition = position;
				holder.item_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							getTool().startActivity(ProjectInfoActivity.class, arrProduct.getJSONObject(nThisPosition));
						} catch (Exception e) {
						}
					}
				});
				holder.item_5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// Adds the item to the cart, then has the host MainActivity update its
							// cart count. The cast assumes this fragment lives in MainActivity,
							// and any failure is dropped.
							new CartData(getActivity()).addCart(arrProduct.getJSONObject(nThisPosition));
							MainActivity mMainActivity = (MainActivity) getActivity();
							mMainActivity.refreshCartNumber();
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			TextView item_3;
			ProgressBar item_4;
			ImageView item_5;
			View item_top;
		}
	}

	/**
	 * Backs the hot grid from arrHot with the same row layout as the product grid, filling only
	 * the image and title.
	 */
	private class HotAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public HotAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arrHot.length();
		}

		public Object getItem(int position) {
			Object object = null;
			try {
				object = arrHot.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_home_list, null);
				holder.item_1 = (ImageView) convertView.findViewById(R.id.item_1);
				holder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
				holder.item_bottom = convertView.findViewById(R.id.item_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				DisplayImage.displayImage(arrHot.getJSONObject(position).get("thumb").toString(), holder.item_1);
				holder.item_2.setText(arrHot.getJSONObject(position).get("title").toString());
				// Hides the lower part of the shared row layout, which the hot grid does not fill.
				holder.item_bottom.setVisibility(View.GONE);

			} catch (Exception e) {
			}
			return convertView;
		}

		class ViewHolder {
			ImageView item_1;
			TextView item_2;
			View item_bottom;
		}
	}
}
